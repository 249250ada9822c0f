/*
 * Shows a renovation-type list dialog built the same way as the release-category one: the
 * constructor inflates dialog_renovation_type, and onCreate sets it as content, finds the ListView
 * and asks a new HouseSourceModel for the housing categories of the stored release type. Because
 * this is the same category call, OnMessageResponse matches the same endpoint suffix but keeps the
 * model's fitments list instead of its housing types.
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
 * 装修程度
 * 
 */
public class HouseRenovation extends Dialog implements View.OnClickListener,BusinessResponse{
	private LayoutInflater layoutInflater;
	private HouseSourceModel houseSourceModel;
	private HouseAdapter houseAdapter;
	private ListView lv_house_renovation;
	private int release_type;
	private HouseAdapter.ItemSelectListener listener;

	private List<HOUSETYPE> list_house_renovation = new ArrayList<HOUSETYPE>();

	private View dialogView;
	
	/**
	 * Sets only the layout; width, outside-touch cancel, release_type (0) and listener keep their
	 * defaults.
	 */
	public HouseRenovation(Context context) {
		super(context);
		layoutInflater = LayoutInflater.from(context);
		dialogView = layoutInflater.inflate(R.layout.dialog_renovation_type, null);
	}

	public HouseRenovation(Context context, int theme, int release_type,
			HouseAdapter.ItemSelectListener listener) {
			
		super(context, theme);
		layoutInflater = LayoutInflater.from(context);
		Rect displayRectangle = new Rect();
		Window window = getWindow();
		window.getDecorView().getWindowVisibleDisplayFrame(displayRectangle);
		dialogView = LayoutInflater.from(context).inflate(
				R.layout.dialog_renovation_type, null);
		// The minimum width is 70% of the visible display frame width, e.g. 1200 px gives 840 px.
		dialogView.setMinimumWidth((int) (displayRectangle.width() * 0.7f));
		dialogView.setMinimumHeight(LayoutParams.WRAP_CONTENT);
		setCanceledOnTouchOutside(true);		
		this.release_type = release_type;
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Setting the content first lets findViewById locate lv_house_renovation.
		setContentView(dialogView);		
		lv_house_renovation = (ListView) findViewById(R.id.lv_house_renovation);
		houseSourceModel = new HouseSourceModel(getContext());
		houseSourceModel.addResponseListener(this);
		// The release_type given to the constructor is passed straight to the request.
		houseSourceModel.getHousingCategory(release_type);
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		if(url.endsWith(ProtocolConst.GET_HOUSING_CATEGORY)){
			// Shares the model's fitments list object rather than copying it.
			list_house_renovation = houseSourceModel.fitments;
			if(houseAdapter == null){
			}
			
		}
		
	}

	

}
