/*
 * Titled list dialog built entirely in its constructor. It inflates the layout, sizes it to 70% of
 * the visible display frame and sets it as content. It then shows the given title and attaches a
 * HouseAdapter that receives the caller's item listener and this dialog.
 */
package com.galsavio.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.galsavio.adapter.HouseAdapter;
import com.galsavio.model.HouseSourceModel;
import com.galsavio.protocol.HOUSETYPE;
import com.galsavio.tufang.R;

import java.util.ArrayList;
import java.util.List;

public class HouseDialog extends Dialog {
	private HouseAdapter.ItemSelectListener listener;
	private List<HOUSETYPE> list_house_type = new ArrayList<>();
	private ListView houseType;
	private View dialogView;
	private TextView dialogTitle;
	private HouseAdapter houseAdapter;
	private HouseSourceModel houseSourceModel;

	private int type;
	public HouseDialog(Context context, String title, HouseAdapter.ItemSelectListener listener) {
		super(context, R.style.SampleTheme_Light);
		this.listener = listener;
        Rect displayRectangle = new Rect();
        Window window = getWindow();
        window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
		dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_house_type, null);
		// For example, a frame 720 pixels wide gives a minimum width of 504.
		dialogView.setMinimumWidth((int)(displayRectangle.width() * 0.7f));
		dialogView.setMinimumHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setCanceledOnTouchOutside(true);
		// Content is set here rather than in onCreate, so the findViewById calls below find the
		// views at once.
		setContentView(dialogView);
		dialogTitle = (TextView) findViewById(R.id.tv_dialog_title);
		dialogTitle.setText(title);
		houseType = (ListView) findViewById(R.id.lv_house_type);
		houseAdapter = new HouseAdapter(getContext(), this.listener, this);
		houseType.setAdapter(houseAdapter);
	}

}
