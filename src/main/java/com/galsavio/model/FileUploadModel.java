/*
 * Uploads local pictures to the server as recompressed JPEG copies and collects what the server
 * returns. Both methods share one flow while external storage is mounted. Each path is decoded,
 * resized through BitMapUtil, compressed at a quality chosen from its in-memory size and written
 * under a TuFun folder. The copy is then added to the request as a File keyed by its list index.
 * The request carries the stored session cookie and shows a progress dialog while it runs. The
 * reply's strings go to urlList, or to picThumbs with the web root prefixed.
 */
package com.galsavio.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Environment;

import com.ZalteZa.model.BaseModel;
import com.ZalteZa.model.BeeCallback;
import com.ZalteZa.view.MyProgressDialog;
import com.androidquery.callback.AjaxStatus;
import com.galsavio.ErrorCodeConst;
import com.galsavio.protocol.ProtocolConst;
import com.galsavio.utils.BitMapUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileUploadModel extends BaseModel {
	/**
	 * Each successful reply appends to this list and to picThumbs, and nothing in this class
	 * clears them. Results of earlier calls therefore stay ahead of newer ones.
	 */
	public List<String> urlList = new ArrayList<String>();
	public List<String> picThumbs = new ArrayList<String>();
	public String picThumb;
	private SharedPreferences shared;
	public Context context;

	public FileUploadModel(Context context) {
		super(context);
		shared = context.getSharedPreferences("userinfo", Context.MODE_PRIVATE);
	}
	
	//上传图片得到url
	public void upload(List<String> urls){
		String url = ProtocolConst.UPLOAD;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				FileUploadModel.this.callback(url, jo, status);
				try {
					if (ErrorCodeConst.ResponseSucceed.equals(getRespondStatus(jo).code)) {
						JSONArray jsonArray = jo.optJSONArray("data");
						if (jsonArray != null && jsonArray.length() > 0) {
							for (int i = 0; i < jsonArray.length(); i++) {
								urlList.add(jsonArray.getString(i));
							}
						}
						// Listeners hear only of a success code; a failure leaves urlList
						// unchanged and notifies no one.
						FileUploadModel.this.OnMessageResponse(url, jo, status);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		Map<String, Object> params = new HashMap<String, Object>();
		// An absent cookie gives an empty string, which is still sent as PHPSESSID.
		String cookie = shared.getString("cookie", "");

		File dir = new File(Environment.getExternalStorageDirectory(),"TuFun");
		// Copies are written into this folder; mkdir makes only this one folder level.
		if(!dir.exists()&&!dir.isDirectory()){
			dir.mkdir();
		}
		
		if(urls!=null && urls.size()>0){
			for(int i=0; i<urls.size(); i++){
				String file = urls.get(i);
				FileOutputStream fOut = null;
				  try 
				  {
					  // With storage not mounted, nothing is added for this index, so the keys
					  // sent can have gaps.
					  if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) 
					  { 
						  // Named by the current time in milliseconds; nothing here deletes the
						  // copy after the upload.
						  File mFileTemp = new File(Environment.getExternalStorageDirectory(), "TuFun"+ File.separator + new Date().getTime() + ".jpg");

						  try {	
							  fOut = new FileOutputStream(mFileTemp);
						  } catch (FileNotFoundException e) {
							  e.printStackTrace();
						  }						  
						  Bitmap target_bitmap = BitmapFactory.decodeFile(file);
						  target_bitmap = BitMapUtil.changeBitmapSize(target_bitmap);
						  
						  int fileSize;
							// Measures the bitmap's byte size in memory, not any file's size.
							// getAllocationByteCount needs API 19 and getByteCount API 12; older
							// systems multiply row bytes by height.
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
								fileSize = target_bitmap.getAllocationByteCount();
							} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
								fileSize = target_bitmap.getByteCount();
							} else {
								fileSize = target_bitmap.getRowBytes() * target_bitmap.getHeight();
							}
							// The compound assignment casts back to int. A 640×480 bitmap at 4
							// bytes per pixel gives 1,228,800 × 0.001 = 1228.8, stored as 1228.
							fileSize *= 0.001F;
							int rate = 100;
							// Quality stays 100 up to 200, and 400 gives 120 − 40 = 80. From 201
							// to 1000 it falls along a straight line from 99 down to 20, and it is
							// 20 above 1000. The line reaches 20 exactly at 1000, so there is no
							// jump at the top.
							if (fileSize > 1000) {
								rate = 20;
							} else if (fileSize > 200) {
								rate = (int) (-0.1F * fileSize + 120);
							}
						  
						  target_bitmap.compress(Bitmap.CompressFormat.JPEG, rate, fOut); 	  
						  
						  try 
						  { 
							  fOut.flush(); 
						  } 
						  catch (IOException e) 
						  { 
							  e.printStackTrace(); 
						  } 
						  try 
						  { 
							  fOut.close(); 
						  } 
						  catch (IOException e) 
						  { 
							  e.printStackTrace(); 
						  }
						  
						  
						  // The key is the index as a string, such as "0" or "1". Because the
						  // value is a File, the query library sends the picture as a file part.
						  params.put(i+"",mFileTemp);
					  } 
				  } 
				  catch (Exception e) 
				  { 
					  // A failure on one picture puts an empty string under its index instead of
					  // stopping the rest of the batch, and closes its copy's stream.
					  if (fOut != null) {
						  try { fOut.close(); } catch (IOException e1) { e1.printStackTrace(); }
					  }
					  params.put(i+"", "");
				  } 
				
			}
		}
		MyProgressDialog progressDialog = new MyProgressDialog(mContext, "上传图片中");

		cb.url(url).params(params).type(JSONObject.class).cookie("PHPSESSID", cookie);
		// progress hands the dialog to the query library, which shows it while the request runs.
		aq.progress(progressDialog.mDialog).ajax(cb);		
	}
	
	//上传图片并得到缩略图
	public void uploadAndGetThumb(String nickName,int type,List<String> urls){
		String url = ProtocolConst.UPLOAD_AND_GET_THUMB;
		BeeCallback<JSONObject> cb = new BeeCallback<JSONObject>() {
			@Override
			public void callback(String url, JSONObject jo, AjaxStatus status) {
				FileUploadModel.this.callback(url, jo, status);
				try {
					if (ErrorCodeConst.ResponseSucceed.equals(getRespondStatus(jo).code)) {
						JSONArray jsonArray = jo.optJSONArray("data");
						if (jsonArray != null && jsonArray.length() > 0) {
							for (int i = 0; i < jsonArray.length(); i++) {
								// Each data entry must hold picThumb; a missing key throws, stops
								// the loop and leaves listeners unnotified.
								picThumbs.add(ProtocolConst.WEB_URL + jsonArray.getJSONObject(i).getString("picThumb"));
							}
						}
					}
					// Unlike upload, this notifies listeners whatever the status code.
					FileUploadModel.this.OnMessageResponse(url, jo, status);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		};
		Map<String, Object> params = new HashMap<String, Object>();
		String cookie = shared.getString("cookie", "");

		params.put("nickName", nickName);
		// nickName and type travel beside the pictures, whose keys start at "0" as in upload.
		params.put("type", type);
		File dir = new File(Environment.getExternalStorageDirectory(),"TuFun");
		if(!dir.exists()&&!dir.isDirectory()){
			dir.mkdir();
		}				
		if(urls!=null && urls.size()>0){
			for(int i=0; i<urls.size(); i++){
				String file = urls.get(i);
				FileOutputStream fOut = null;
				  try 
				  {
					  if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) 
					  { 
						  File mFileTemp = new File(Environment.getExternalStorageDirectory(), "TuFun"+ File.separator + new Date().getTime() + ".jpg");

						  try {	
							  fOut = new FileOutputStream(mFileTemp);
						  } catch (FileNotFoundException e) {
							  e.printStackTrace();
						  }						  
						  Bitmap target_bitmap = BitmapFactory.decodeFile(file);
						  target_bitmap = BitMapUtil.changeBitmapSize(target_bitmap);
						  int fileSize;
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
								fileSize = target_bitmap.getAllocationByteCount();
							} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
								fileSize = target_bitmap.getByteCount();
							} else {
								fileSize = target_bitmap.getRowBytes() * target_bitmap.getHeight();
							}
							fileSize *= 0.001F;
							int rate = 100;
							// Same curve as upload, but it starts at 500 instead of 200. 500 keeps
							// quality 100 while 501 gives (int) 69.9 = 69, so quality drops by
							// about 31 across that step.
							if (fileSize > 1000) {
								rate = 20;
							} else if (fileSize > 500) {
								rate = (int) (-0.1F * fileSize + 120);
							}						  
						  
						  target_bitmap.compress(Bitmap.CompressFormat.JPEG, rate, fOut); 	  
						  
						  try 
						  { 
							  fOut.flush(); 
						  } 
						  catch (IOException e) 
						  { 
							  e.printStackTrace(); 
						  } 
						  try 
						  { 
							  fOut.close(); 
						  } 
						  catch (IOException e) 
						  { 
							  e.printStackTrace(); 
						  }
						  
						  
						  params.put(i+"",mFileTemp);
					  } 
				  } 
				  catch (Exception e) 
				  { 
					  // A failed picture still takes up its index, holding an empty string; its
					  // copy's stream is closed.
					  if (fOut != null) {
						  try { fOut.close(); } catch (IOException e1) { e1.printStackTrace(); }
					  }
					  params.put(i+"", "");
				  } 
				
			}
		}
		MyProgressDialog progressDialog = new MyProgressDialog(mContext, "上传图片中");

		cb.url(url).params(params).type(JSONObject.class).cookie("PHPSESSID", cookie);
		aq.progress(progressDialog.mDialog).ajax(cb);		
	}
}
