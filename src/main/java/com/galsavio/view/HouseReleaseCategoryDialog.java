/*
 * Shows a house-category list dialog: the constructor inflates the layout, and onCreate sets it as
 * content, finds the ListView and asks a new HouseSourceModel for the categories of the stored
 * release type. The dialog adds itself as the model's response listener. OnMessageResponse acts
 * only on replies whose URL ends with the housing-category endpoint, and from those it takes the
 * model's housingTypes list.
 */
package com.galsavio.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.ListView;

import com.ZalteZa.model.BusinessResponse;
import com.androidquery.callback.AjaxStatus;
import com.galsavio.adapter.HouseAdapter;
import com.galsavio.model.HouseSourceModel;
import com.galsavio.protocol.HOUSETYPE;
import com.galsavio.protocol.ProtocolConst;
import com.galsavio.tufang.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布房源类别弹出窗口
 * 
 */
public class HouseReleaseCategoryDialog extends Dialog implements
		View.OnClickListener,BusinessResponse{
	private LayoutInflater layoutInflater;
	private HouseAdapter houseAdapter;
	private HouseSourceModel houseSourceModel;
	private ListView lv_house_cate;
	private int release_type;
	private HouseAdapter.ItemSelectListener listener;

	private View dialogView;
	private List<HOUSETYPE> list_house_cate = new ArrayList<HOUSETYPE>();
	
	/**
	 * Inflates the layout only: release_type stays 0, the listener stays null, and neither a width
	 * nor outside-touch cancel is set.
	 */
	public HouseReleaseCategoryDialog(Context context) {
		super(context);
		layoutInflater = LayoutInflater.from(context);
		dialogView = layoutInflater.inflate(R.layout.dialog_release_house_category, null);
	}

	public HouseReleaseCategoryDialog(Context context, int theme, int release_type,HouseAdapter.ItemSelectListener listener) {
		
		super(context, theme);
		layoutInflater = LayoutInflater.from(context);
		Rect displayRectangle = new Rect();
		Window window = getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

		dialogView = LayoutInflater.from(context).inflate(
				R.layout.dialog_release_house_category, null);
		// The minimum width is 70% of the window's visible display frame, e.g. a 1000 px wide
		// frame gives (int)(1000 * 0.7f) = 700 px.
		dialogView.setMinimumWidth((int) (displayRectangle.width() * 0.7f));
		dialogView.setMinimumHeight(LayoutParams.WRAP_CONTENT);
		
		setCanceledOnTouchOutside(true);
		this.listener = listener;
		this.release_type = release_type;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content must be set before the findViewById below, or the ListView lookup finds
		// nothing.
		setContentView(dialogView);
		
		lv_house_cate = (ListView) findViewById(R.id.lv_house_cate);
		houseSourceModel = new HouseSourceModel(getContext());
		// The listener is added before the request is sent, so this dialog is already listening
		// when the request goes out.
		houseSourceModel.addResponseListener(this);
		houseSourceModel.getHousingCategory(release_type);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		if(url.endsWith(ProtocolConst.GET_HOUSING_CATEGORY)){
			// Points the field at the model's own list object; nothing is copied, so later changes
			// to that list show here too.
			list_house_cate = houseSourceModel.housingTypes;
			System.out.println("is length ....."+list_house_cate.size());
			if(houseAdapter == null){
			}
			
		}
	}

	

}
