/*
 * Shows a house-type list dialog: the constructor inflates dialog_house_type, and onCreate sets it
 * as content, finds the ListView and asks a new HouseSourceModel for the house-type configuration.
 * Unlike the two category dialogs it takes no release type. Its OnMessageResponse reacts only to
 * replies from the house-type-config endpoint and takes the model's list field.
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
 * 交易类型
 * 
 */
public class HouseTypeDialog extends Dialog implements View.OnClickListener,BusinessResponse{
	private LayoutInflater layoutInflater;
	private HouseAdapter houseAdapter;
	private HouseSourceModel houseSourceModel;
	private ListView lv_house_type;
	private HouseAdapter.ItemSelectListener listener;

	private View dialogView;
	private List<HOUSETYPE> list_house_type = new ArrayList<HOUSETYPE>();
	
	/**
	 * Inflates the layout only; no width, outside-touch cancel or listener is set.
	 */
	public HouseTypeDialog(Context context) {
		super(context);
		layoutInflater = LayoutInflater.from(context);
		dialogView = layoutInflater.inflate(R.layout.dialog_house_type, null);
	}

	public HouseTypeDialog(Context context, int theme,
			HouseAdapter.ItemSelectListener listener) {
		super(context, theme);
		layoutInflater = LayoutInflater.from(context);
		Rect displayRectangle = new Rect();
		Window window = getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);

		dialogView = LayoutInflater.from(context).inflate(
				R.layout.dialog_house_type, null);
		// The minimum width is 70% of the window's visible display frame, e.g. 800 px gives 560
		// px.
		dialogView.setMinimumWidth((int) (displayRectangle.width() * 0.7f));
		dialogView.setMinimumHeight(LayoutParams.WRAP_CONTENT);
		setCanceledOnTouchOutside(true);
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The content is set before findViewById so that lv_house_type resolves.
		setContentView(dialogView);		
		lv_house_type = (ListView) findViewById(R.id.lv_house_type);
		houseSourceModel = new HouseSourceModel(getContext());
		// The listener is registered before getHouseTypeConfig is called, so the dialog is
		// listening when the request goes out.
		houseSourceModel.addResponseListener(this);
		houseSourceModel.getHouseTypeConfig();
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		if(url.endsWith(ProtocolConst.GET_HOUSE_TYPE_CONFIG)){
			// Holds the model's own list object; no copy is made.
			list_house_type = houseSourceModel.list;
			if(houseAdapter == null){
			}
			
		}
	}

	

}
