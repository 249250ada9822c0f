/*
 * Runs a keyword search with a saved history and voice input, either listing housing results page
 * by page or handing the keyword to the map. History is a string set under "KEYWORD" in the
 * "search" preferences, shown by the inner KeyWordAdapter. In map mode the keyword is posted on
 * EventBus and the screen closes. Otherwise houseModel.searchHousingByKeyWord is called, and each
 * response is appended to list and shown in the pull-to-refresh XListView. Paging depends on
 * isPullToRefresh and extraPages, which the search button, voice results, onRefresh and onLoadMore
 * reset or advance.
 */
package com.galsavio.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.speech.SpeechRecognizer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ZalteZa.activity.BaseActivity;
import com.ZalteZa.model.BusinessResponse;
import com.androidquery.callback.AjaxStatus;
import com.external.maxwin.view.XListView;
import com.galsavio.adapter.SearchKeyAdapter;
import com.galsavio.event.OnSearchMapEvent;
import com.galsavio.fragment.SmallMapFragment;
import com.galsavio.model.HouseModel;
import com.galsavio.protocol.HOUSING;
import com.galsavio.protocol.ProtocolConst;
import com.galsavio.tufang.R;
import com.galsavio.yuyin.RecordVoice;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity implements View.OnClickListener,
    BusinessResponse ,XListView.IXListViewListener{
	
	/**
	 * Search target taken from the intent; it is passed to every housing search and compared with
	 * SmallMapFragment.SEARCHMAP.
	 */
	private int type ;
	private ImageView top_search_img,top_view_back;
	private EditText top_view_search;
	private ListView lv_key_word;
	private TextView tv_all_delete,top_setting_wukuang,tv_search_result;
	private String key_word;
	private KeyWordAdapter keyWordAdapter;
	private List<String> list_key_word ;
	private SharedPreferences shared;
	/**
	 * The saved keyword history; list_key_word holds a copy of it for display.
	 */
	private Set<String> set_key_word = new HashSet<String>();
	private HouseModel houseModel;
	private XListView lv_search_result;
	private RelativeLayout rl_search_result;
	private SharedPreferences.Editor editor;
    private RecordVoice recordVoice;
    private String vocieSearch;
    /**
     * Result rows gathered across pages; each response appends its page here.
     */
    private List<HOUSING> list = new ArrayList<HOUSING>();
    private int mCurrentPage = 1;
    /**
     * True after a new search or refresh, false after a load-more; OnMessageResponse uses it to
     * decide whether to scroll to the new rows.
     */
    private boolean isPullToRefresh = true;
    private SearchKeyAdapter searchKeyAdapter;
    /**
     * Number of load-more pages received since the last page-1 request.
     */
    private int extraPages = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		SharedPreferences sp = 
				PreferenceManager.getDefaultSharedPreferences(SearchActivity.this);
				// The "infile" entry in the default preferences is removed each time this screen
				// opens.
				sp.edit().remove("infile").commit();
		Intent intent = getIntent();
		// SEARCH_TYPE SEARCHMAP means the keyword is handed to the map through EventBus instead of being
		// listed here.
		type = intent.getIntExtra("SEARCH_TYPE", 0);
		shared = getSharedPreferences("search", MODE_PRIVATE);
		// One editor is kept and reused for every history write.
		editor =shared.edit();
		initView();
	}

	private void initView() {
		top_view_search = (EditText) findViewById(R.id.top_view_search);                //搜索内容
		top_setting_wukuang = (TextView) findViewById(R.id.top_setting_wukuang);        //搜索
		top_search_img = (ImageView) findViewById(R.id.top_search_img);                        //放大镜
		lv_key_word = (ListView) findViewById(R.id.lv_key_word);                             //关键字历史数据
		top_view_back = (ImageView) findViewById(R.id.top_view_back);                     //返回
		tv_all_delete = (TextView) findViewById(R.id.tv_all_delete);                 //清空历史数据
		rl_search_result = (RelativeLayout) findViewById(R.id.rl_search_result);             //搜索结果
		tv_search_result = (TextView) findViewById(R.id.tv_search_result);          //共找到多少条数据
		
		top_view_search.setVisibility(View.VISIBLE);
		top_search_img.setVisibility(View.VISIBLE);
		top_view_back.setOnClickListener(this);
		top_search_img.setOnClickListener(this);
		top_setting_wukuang.setOnClickListener(this);
		tv_all_delete.setOnClickListener(this);
		houseModel = new HouseModel(SearchActivity.this);
		houseModel.addResponseListener(this);
		recordVoice = new RecordVoice(this);

		keyWordAdapter = new KeyWordAdapter();
		// History is kept as a string set, so repeated keywords collapse and their order is not
		// kept. The list is a copy for the adapter, and keywords added later appear only after the
		// screen is reopened. The stored set is copied, since a changed set must be handed back for
		// putStringSet to write it.
		set_key_word = new HashSet<String>(shared.getStringSet("KEYWORD", set_key_word));
		list_key_word = new ArrayList<String>(set_key_word);
		lv_key_word.setAdapter(keyWordAdapter);

		top_view_search.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// An empty box shows the magnifier for voice input, and typed text swaps it for
				// the search button, so the button can only be tapped with text present.
				if (TextUtils.isEmpty(top_view_search.getText())) {
					top_search_img.setVisibility(View.VISIBLE);
					top_setting_wukuang.setVisibility(View.GONE);
				} else {
					top_search_img.setVisibility(View.GONE);
					top_setting_wukuang.setVisibility(View.VISIBLE);
					top_setting_wukuang.setText("搜索");
				}
			}
		});
		lv_search_result = (XListView) findViewById(R.id.lv_search_result);
		lv_search_result.setPullRefreshEnable(true);
		lv_search_result.setPullLoadEnable(true);
		// Both pull directions are enabled, and id 0 comes back in onRefresh and onLoadMore.
		lv_search_result.setXListViewListener(this, 0);
		lv_search_result.setRefreshTime();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_all_delete:// 清空历史数据

			list_key_word.clear();
			set_key_word.clear();
			keyWordAdapter.notifyDataSetInvalidated();
			// editor.clear() removes every key in the "search" preferences, not only KEYWORD.
			editor.clear();
			editor.commit();
			break;
			
		case R.id.top_view_back:// 返回
			finish();
			break;
			
		case R.id.top_setting_wukuang:// 搜索
		{
			key_word = top_view_search.getText().toString();
			if (type == SmallMapFragment.SEARCHMAP) {
				EventBus.getDefault().post(new OnSearchMapEvent(key_word));
				// In map mode the keyword is saved to history and the screen closes, and the map
				// side shows the results.
				set_key_word.add(key_word);
				editor.putStringSet("KEYWORD", set_key_word);
				editor.commit();
				finish();
			} else {

				// Otherwise the history is hidden and the results are shown on this screen.
				tv_all_delete.setVisibility(View.GONE);
				lv_key_word.setVisibility(View.GONE);
				list.clear();
				// A new search always starts at page 1 and empties the list first, because
				// responses append to it; paging restarts as on a refresh.
				houseModel.searchHousingByKeyWord(type, key_word, 1);
				isPullToRefresh = true;
				extraPages = 0;
				set_key_word.add(key_word);
				editor.putStringSet("KEYWORD", set_key_word);
				editor.commit();
			}
		}
			
			break;
			
		case R.id.top_search_img:// 放大镜
		{
			// The "api" flag picks the path: when true, changeStatus runs and recording starts
			// only if status is 0; when false or absent, recording starts directly.
			boolean api = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("api", false);
			if (api) {
				recordVoice.changeStatus(api);
				if (recordVoice.status == 0) {
					Intent intent = new Intent();
					recordVoice.start(intent);
				}
			} else {
				start();
			}
		}
			break;

		default:
			break;
		}

	}
	
	 private void start() {
	        Intent intent = new Intent();
	        recordVoice.start(intent);
	    }

	 
	 @Override
	 protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	     super.onActivityResult(requestCode, resultCode, data);
	     if (resultCode == RESULT_OK) {
	         // Any OK result is taken as speech input: the first candidate of RESULTS_RECOGNITION
	         // fills the box and is searched from page 1. Unlike the search button, it is not
	         // added to history.
	         vocieSearch = data.getExtras().getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION).get(0);
	         recordVoice.onResults(data.getExtras());
	         top_view_search.setText(vocieSearch);
	         tv_all_delete.setVisibility(View.GONE);
	         lv_key_word.setVisibility(View.GONE);
	         list.clear();
	         houseModel.searchHousingByKeyWord(type, top_view_search.getText().toString(), 1);
	         isPullToRefresh = true;
	         extraPages = 0;
	     }
	 }

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
			if (url.endsWith(ProtocolConst.SEARCH_HOUSING_BY_KEY_WORD)) {
				// Each response appends its rows and sets a new SearchKeyAdapter over the whole
				// list; load-more is turned back on here and may be turned off below.
				list.addAll(houseModel.list);
				lv_search_result.stopRefresh();
				lv_search_result.setRefreshTime();
				lv_search_result.stopLoadMore();
				searchKeyAdapter = new SearchKeyAdapter(this, list);
				lv_search_result.setAdapter(searchKeyAdapter);
				lv_search_result.setPullLoadEnable(true);
				rl_search_result.setVisibility(View.VISIBLE);
				// The count is the total gathered so far, for example 5 after page 1 and then 8
				// after a second page of 3 rows.
				tv_search_result.setText("共找到" + list.size() + "条结果");

			lv_search_result.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// 列表带下拉头，位置需减一
					int houseId = list.get(position - 1).id;
					Intent intent = new Intent(SearchActivity.this,HouseDetailsActivity.class);
					intent.putExtra("id", houseId);
					startActivity(intent);
				}
			});
			// Pages hold 5 rows, so a short page means no more: a page of 3 turns off load-more,
			// while a full page of 5 keeps it on even if the next page is empty.
			if (houseModel.list.size() < 5) {
				lv_search_result.setPullLoadEnable(false);
				Toast.makeText(SearchActivity.this, "已加载全部", Toast.LENGTH_SHORT).show();
			}
			// After a load-more, extraPages counts the extra pages received and the list scrolls to the
			// first new row. After page 2, extraPages is 1 and the selection is row 5.
			if (!isPullToRefresh) {
				extraPages++;
				lv_search_result.setSelection(extraPages * 5);
			}
		}

	}

	@Override
	protected void onDestroy() {
		// Releases the speech recognizer held by RecordVoice.
		recordVoice.speechRecognizer.destroy();
		super.onDestroy();
	}


	/**
	 * Feeds the history list from list_key_word.
	 */
	class KeyWordAdapter extends BaseAdapter{
		
		@Override
		public int getCount() {
			return list_key_word.size();
		}

		@Override
		public Object getItem(int position) {
			return list_key_word.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			
			// A new row is inflated on every call and convertView is ignored, so each row's
			// listeners are bound to its own position.
			View view = LayoutInflater.from(SearchActivity.this).inflate(R.layout.item_search, null);
			TextView tv_key_word = (TextView) view.findViewById(R.id.tv_key_wrod);
			ImageView key_word_delete = (ImageView) view.findViewById(R.id.key_word_delete);
			tv_key_word.setText(list_key_word.get(position));
			key_word_delete.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Removes the keyword from the set by value and from the list by position,
					// then saves the set; notifyDataSetChanged rebuilds the rows so the captured
					// positions match again.
					set_key_word.remove(list_key_word.get(position).toString());
					list_key_word.remove(position);
					editor.putStringSet("KEYWORD", set_key_word);
					editor.commit();
					keyWordAdapter.notifyDataSetChanged();
				}
			});
			tv_key_word.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Tapping only fills the box; the search still needs the button, which
					// afterTextChanged then shows.
					top_view_search.setText(list_key_word.get(position));
				}
			});
			return view;
		}
		
	}

	@Override
	public void onRefresh(int id) {
		// Refresh resets paging to page 1 and extraPages to 0, so the next load-more asks for page 2.
		list.clear();
		key_word = top_view_search.getText().toString();
		houseModel.searchHousingByKeyWord(type, key_word, 1);
		isPullToRefresh = true;
		extraPages = 0;
	}

	@Override
	public void onLoadMore(int id) {
		// The page number is derived from pages already received. With extraPages at 0 this
		// requests page 2, and with extraPages at 1 it requests page 3.
		mCurrentPage = extraPages + 2;
		key_word = top_view_search.getText().toString();
		houseModel.searchHousingByKeyWord(type, key_word, mCurrentPage);
		isPullToRefresh = false;
	}
	
}
