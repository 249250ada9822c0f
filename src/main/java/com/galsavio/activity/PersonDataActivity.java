/*
 * Lets the user view and edit their profile: nickname, sex, email, company and avatar. The stored
 * cookie is used to fetch the current info, and OnMessageResponse fills the views from it. Each
 * row opens a dialog that only changes the text on screen. A new avatar goes through
 * PictureController (camera or gallery, then crop) in onActivityResult, which leaves its files in
 * imgUrls. Saving reads all the views. It sends editInfo directly when there is no new picture;
 * otherwise the UPLOAD response sends editInfo with the uploaded URL. The EDIT_INFO response shows
 * a toast, posts OnHeadPicEvent and closes the screen.
 */
package com.galsavio.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ZalteZa.activity.BaseActivity;
import com.ZalteZa.model.BusinessResponse;
import com.ZalteZa.view.RoundedWebImageView;
import com.androidquery.callback.AjaxStatus;
import com.galsavio.event.OnHeadPicEvent;
import com.galsavio.model.FileUploadModel;
import com.galsavio.model.UserInfoModel;
import com.galsavio.protocol.ProtocolConst;
import com.galsavio.tufang.R;
import com.galsavio.utils.PictureController;
import com.galsavio.view.ChangeUserCompanyDialog;
import com.galsavio.view.ChangeUserEmailDialog;
import com.galsavio.view.ChangeUserNameDialog;
import com.galsavio.view.ChangeUserSexDialog;
import com.galsavio.view.SelectImageDialog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人资料页面
 */

public class PersonDataActivity extends BaseActivity implements
		View.OnClickListener, BusinessResponse {

	public static String PERSONDATA = "个人资料";
	private TextView top_view_text;
	private ImageView top_view_back;
	private SharedPreferences shared;
	private RelativeLayout user_image_layout;
	private RelativeLayout user_nickname_layout;
	private RelativeLayout user_sex_layout;
	private RelativeLayout user_email_layout;
	private RelativeLayout user_company_layout;
	private Button btn_save;
	// 头像
	private RoundedWebImageView mFace;
	// 图片控制器
	private PictureController pictureController;
	// 拍照临时文件
	private File tempFile;
	/**
	 * The context handed to PictureController.
	 */
	private Context context;
	// 头像请求码
	private static final int PHOTO_REQUEST_CAMERA = 1;
	private static final int PHOTO_REQUEST_GALLERY = 2;
	private static final int PHOTO_REQUEST_CUT = 3;
	private static final String PHOTO_FILE_NAME = "temp_photo.jpg";

	private SelectImageDialog selectImageDialog;

	private Bitmap bitmap;

	private TextView user_nickname, user_sex, user_email, user_company;

	// 昵称
	private ChangeUserNameDialog changeUserNameDialog;
	// 性别
	private ChangeUserSexDialog changeUserSexDialog;
	// 邮箱
	private ChangeUserEmailDialog changeUserEmailDialog;
	// 公司
	private ChangeUserCompanyDialog changeUserCompanyDialog;

	/**
	 * The values read from the views at save time. The UPLOAD response reuses them when it sends
	 * editInfo.
	 */
	private String nickName;
	private String sex;
	private String companyName;
	private String email;

	/**
	 * 0 when the sex view shows "女", otherwise 1. It is set on save.
	 */
	private int sex_select;
	/**
	 * Read from the "userinfo" preferences, defaulting to "1", and passed to both getInfo and
	 * editInfo.
	 */
	private String cookie;

	/**
	 * Both are set to the first uploaded URL. They stay null until an upload has answered.
	 */
	private String uploadImg;
	private String thumbPic;

	private UserInfoModel userInfoModel;
	private FileUploadModel fileUploadModel;

	/**
	 * The picture list from PictureController after a successful crop. It is emptied after each
	 * save.
	 */
	private List<String> imgUrls = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_persondata);
		context = this;
		initView();
	}

	private void initView() {

		top_view_text = (TextView) findViewById(R.id.top_view_text);
		top_view_text.setText(PERSONDATA);
		top_view_back = (ImageView) findViewById(R.id.top_view_back);
		top_view_back.setOnClickListener(this);

		user_image_layout = (RelativeLayout) findViewById(R.id.user_image_layout);
		user_image_layout.setOnClickListener(this);
		user_nickname_layout = (RelativeLayout) findViewById(R.id.user_nickname_layout);
		user_nickname_layout.setOnClickListener(this);
		user_sex_layout = (RelativeLayout) findViewById(R.id.user_sex_layout);
		user_sex_layout.setOnClickListener(this);
		user_email_layout = (RelativeLayout) findViewById(R.id.user_email_layout);
		user_email_layout.setOnClickListener(this);
		user_company_layout = (RelativeLayout) findViewById(R.id.user_company_layout);
		user_company_layout.setOnClickListener(this);
		btn_save = (Button) findViewById(R.id.btn_save);
		btn_save.setOnClickListener(this);

		pictureController = new PictureController(context);
		mFace = (RoundedWebImageView) findViewById(R.id.user_image);

		user_company = (TextView) findViewById(R.id.user_company);
		user_sex = (TextView) findViewById(R.id.user_sex);
		user_email = (TextView) findViewById(R.id.user_email);
		user_nickname = (TextView) findViewById(R.id.user_nickname);

		shared = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
		cookie = shared.getString("cookie", "1");

		fileUploadModel = new FileUploadModel(this);
		fileUploadModel.addResponseListener(this);

		userInfoModel = new UserInfoModel(this);
		userInfoModel.addResponseListener(this);
		userInfoModel.getInfo(cookie);

	}

	@Override
	public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
			throws JSONException {
		if (url.endsWith(ProtocolConst.GET_INFO)) {
			// Email is only shown when not null. Sex 0 shows "女" and 1 shows "男"; any other value
			// leaves the view as it is.
			if (userInfoModel.user.email != null) {
				user_email.setText(userInfoModel.user.email);
			}
			if (userInfoModel.user.sex == 0) {
				user_sex.setText("女");
			}
			if (userInfoModel.user.sex == 1) {
				user_sex.setText("男");
			}

			user_company.setText(userInfoModel.user.companyName);
			user_nickname.setText(userInfoModel.user.nickName);
			mFace.setImageWithURL(this, userInfoModel.user.headPic);

		}
		if (url.endsWith(ProtocolConst.UPLOAD)) {
			// Only the first returned URL is used, for both the picture and its thumbnail.
			uploadImg = fileUploadModel.urlList.get(0);
			thumbPic = fileUploadModel.urlList.get(0);
			userInfoModel.editInfo(nickName, sex_select, cookie, uploadImg,
					thumbPic, companyName, email);
		}
		if (url.endsWith(ProtocolConst.EDIT_INFO)) {
			Toast.makeText(this, "修改成功", Toast.LENGTH_SHORT).show();
			// The event carries the head picture held by userInfoModel.user and the nickname on
			// screen. It is posted before the screen closes.
			EventBus.getDefault().post(
					new OnHeadPicEvent(userInfoModel.user.headPic, user_nickname
							.getText().toString()));
			finish();
		}

	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.user_image_layout:
			// The dialog field is assigned before show(), so the overridden callbacks can dismiss
			// it. The picked image comes back through onActivityResult.
			selectImageDialog = new SelectImageDialog(this,
					R.style.transparentFrameWindowStyle) {
				@Override
				public void takePhoto() {
					// 拍照
					super.takePhoto();
					pictureController.startCamera();
					selectImageDialog.dismiss();
				}

				@Override
				public void uploadPhoto() {
					// 从图库拿图片
					super.uploadPhoto();
					pictureController.startGallery();
					selectImageDialog.dismiss();
				}
			};
			selectImageDialog.show();
			break;
		case R.id.top_view_back:
			finish();
			break;
		case R.id.user_nickname_layout:
			// Each edit dialog starts with the value now shown and writes its result back to that
			// view only. Nothing reaches the server until save.
			String name = user_nickname.getText().toString();
			changeUserNameDialog = new ChangeUserNameDialog(this,
					R.style.customer_dialog, name, "修改昵称", "请输入昵称") {
				@Override
				public void changUserName(String nickName) {
					super.changUserName(nickName);
					user_nickname.setText(nickName);
					changeUserNameDialog.dismiss();
				}
			};
			changeUserNameDialog.show();
			break;
		case R.id.user_sex_layout:
			changeUserSexDialog = new ChangeUserSexDialog(this,
					R.style.customer_dialog) {
				@Override
				public void chooseSex(String sex) {
					super.chooseSex(sex);
					user_sex.setText(sex);
					changeUserSexDialog.dismiss();
				}
			};
			changeUserSexDialog.show();
			break;
		case R.id.user_email_layout:
			String oldEmail = user_email.getText().toString();
			changeUserEmailDialog = new ChangeUserEmailDialog(this,
					R.style.customer_dialog, oldEmail) {
				@Override
				public void changUserEmail(String email) {
					super.changUserEmail(email);
					user_email.setText(email);
					changeUserEmailDialog.dismiss();
				}
			};
			changeUserEmailDialog.show();
			break;
		case R.id.user_company_layout:
			String company = user_company.getText().toString();
			changeUserCompanyDialog = new ChangeUserCompanyDialog(this,
					R.style.customer_dialog, company) {
				@Override
				public void changeUserCompany(String s) {
					super.changeUserCompany(s);
					user_company.setText(s);
					changeUserCompanyDialog.dismiss();
				}
			};
			changeUserCompanyDialog.show();
			break;
		case R.id.btn_save:
			File dir = new File(Environment.getExternalStorageDirectory(),
					"TuFun");
			// Before saving, every direct child of the TuFun folder on external storage is
			// deleted.
			if (dir.exists() && dir.isDirectory()) {
				// 判断sd card上的TuFun目录是否存在
				File[] children = dir.listFiles();
				for (File f : children) {
					f.delete();

				}
			}
			nickName = user_nickname.getText().toString();
			sex = user_sex.getText().toString();

			// Any text other than "女", empty included, becomes 1.
			if (sex.equals("女")) {
				sex_select = 0;
			} else {
				sex_select = 1;
			}

			companyName = user_company.getText().toString();

			email = user_email.getText().toString();

			// The upload is started. With no new picture the profile fields are sent right away
			// (and again if the upload answers with the current picture); with one they are sent
			// once the upload answers with its URL.
			fileUploadModel.upload(imgUrls);

			// With no new picture, the profile goes out now. Its picture fields are null unless an
			// earlier upload set them.
			if (imgUrls.isEmpty())
				userInfoModel.editInfo(nickName, sex_select, cookie, uploadImg,
						thumbPic, companyName, email);
			// Emptied so that a second save without a new crop uploads nothing.
			imgUrls.clear();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Gallery and camera results are both passed on to cropping. Only the crop result updates
		// the face view and imgUrls; a null bitmap leaves both as they were.
		if (requestCode == PHOTO_REQUEST_GALLERY) {
			pictureController.getIntentUriCrop(data);
		} else if (requestCode == PHOTO_REQUEST_CAMERA) {

			pictureController.getFileUriCrop();
		} else if (requestCode == PHOTO_REQUEST_CUT) {
			bitmap = pictureController.getResultFromCrop(data);
			if (bitmap != null) {
				mFace.setImageBitmap(bitmap);

				imgUrls = pictureController.getImgUrls();

			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

}
