/*
 * Member home screen: shows phone, nickname and avatar, and opens the member sub-screens. On
 * create it reads the "userinfo" preferences. If a nickname is cached and a "TuFun" folder on
 * external storage holds files, the first file becomes the avatar at once. The profile is fetched
 * in every case; the GET_INFO reply sets role, which decides which house-management screen opens,
 * and also fills the header when nothing was cached. Logout clears all stored user info, opens the
 * login screen, stops location upload and finishes. An OnHeadPicEvent refreshes the header while
 * the screen is registered on EventBus.
 */
package com.galsavio.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ZalteZa.activity.BaseActivity;
import com.ZalteZa.model.BusinessResponse;
import com.ZalteZa.view.RoundedWebImageView;
import com.androidquery.callback.AjaxStatus;
import com.galsavio.TuFangAPP;
import com.galsavio.event.OnHeadPicEvent;
import com.galsavio.model.LoginModel;
import com.galsavio.model.UserInfoModel;
import com.galsavio.protocol.ProtocolConst;
import com.galsavio.tufang.R;
import com.galsavio.utils.LocationUtils;

import de.greenrobot.event.EventBus;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class MemberActivity extends BaseActivity implements View.OnClickListener, BusinessResponse {
    private LinearLayout ll_person_data;
    private LinearLayout ll_my_wallet;
    private LinearLayout ll_manage_house;
    private LinearLayout ll_manage_map;
    private LinearLayout ll_release_house;
    private LinearLayout ll_release_map;
    private LinearLayout ll_manage_pwd;
    private Button btn_exit;
    private ImageView top_icon_back;
    public static String VIP = "会员";
    private TextView top_view_text;
    private TextView top_setting;
    private SharedPreferences shared;
    /**
     * True when the header was filled from local cache; the profile reply then only updates role
     * and the stored nickname.
     */
    private boolean isCache;
    private RoundedWebImageView profile_head_photo;
    private TextView tv_nickname;
    private UserInfoModel userInfoModel;
    private LoginModel loginModel;
    private String cookie;
    /**
     * Taken from the GET_INFO reply and 0 until then. Value 2 opens ManageHouseActivity and any
     * other value opens NormalManageHouseActivity.
     */
    private int role;
    private TextView tv_phone;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member);
        TuFangAPP.getInstance().addActivity(this);
        // Registration lets onEventMainThread receive OnHeadPicEvent; it is paired with unregister
        // in onDestroy.
        EventBus.getDefault().register(this);
        initView();
    }

    private void initView() {
        ll_person_data = (LinearLayout) findViewById(R.id.ll_person_data);
        ll_manage_house = (LinearLayout) findViewById(R.id.ll_manage_house);
        ll_manage_map = (LinearLayout) findViewById(R.id.ll_manage_map);
        ll_release_house = (LinearLayout) findViewById(R.id.ll_release_house);
        ll_release_map = (LinearLayout) findViewById(R.id.ll_release_map);
        ll_my_wallet = (LinearLayout) findViewById(R.id.ll_my_wallet);
        ll_manage_pwd = (LinearLayout) findViewById(R.id.ll_manage_pwd);
        top_view_text = (TextView) findViewById(R.id.top_view_text);
        top_setting = (TextView) findViewById(R.id.top_setting);
        btn_exit = (Button) findViewById(R.id.btn_exit);
        tv_nickname = (TextView) findViewById(R.id.tv_nickname);
        top_icon_back = (ImageView) findViewById(R.id.top_view_back);
        profile_head_photo = (RoundedWebImageView) findViewById(R.id.profile_head_photo);
        tv_phone = (TextView) findViewById(R.id.tv_phone);
        if(role==1){
            ll_my_wallet.setVisibility(View.GONE);
        }else{
            ll_my_wallet.setVisibility(View.VISIBLE);
        }
        ll_person_data.setOnClickListener(this);
        ll_manage_house.setOnClickListener(this);
        ll_manage_map.setOnClickListener(this);
        ll_release_house.setOnClickListener(this);
        ll_release_map.setOnClickListener(this);
        ll_my_wallet.setOnClickListener(this);
        ll_manage_pwd.setOnClickListener(this);
        top_setting.setOnClickListener(this);
        btn_exit.setOnClickListener(this);
        top_icon_back.setOnClickListener(this);
        top_view_text.setText("会员");
        top_setting.setVisibility(View.VISIBLE);
        top_setting.setText("设置");
        shared = getApplicationContext().getSharedPreferences("userinfo",
                MODE_PRIVATE);
        // Falls back to "1" when no cookie is stored; the same value is sent to getInfo and
        // logout.
        cookie = shared.getString("cookie", "1");
        userInfoModel = new UserInfoModel(this);
        userInfoModel.addResponseListener(this);
        loginModel = new LoginModel(this);
        loginModel.addResponseListener(this);
        tv_phone.setText(shared.getString("memberphone", "0"));
        String nickName = shared.getString("nickName", null);
        // Cache folder "TuFun" directly under the external storage root.
        File headfile = new File(Environment.getExternalStorageDirectory(), "TuFun");
        if (headfile.exists() && headfile.isDirectory()) {
            // Both a cached nickname and at least one file are needed; File.listFiles has no
            // guaranteed order, so files[0] is whichever the file system lists first.
            if (nickName != null && headfile.listFiles().length != 0) {
                File[] files = headfile.listFiles();
                // BitmapFactory.decodeFile returns null for a file it cannot decode, leaving the
                // image empty.
                Bitmap bm = BitmapFactory.decodeFile(files[0].getPath());
                profile_head_photo.setImageBitmap(bm);
                tv_nickname.setText(nickName);
                // The profile is requested in all three branches; only isCache differs, deciding
                // whether the reply overwrites the header.
                userInfoModel.getInfo(cookie);
                isCache = true;
            } else {
                userInfoModel.getInfo(cookie);
                isCache = false;
            }
        }else{
            userInfoModel.getInfo(cookie);
            isCache = false;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_person_data://个人资料
                Intent personIntent = new Intent(this,PersonDataActivity.class);
                // Opened for a result with request code 255, unlike the other sub-screens, which
                // use startActivity.
                startActivityForResult(personIntent,255);
                break;
            case R.id.ll_my_wallet://我的钱包
                Intent walletIntent = new Intent(this,MyWalletActivity.class);
                startActivity(walletIntent);
                break;
            case R.id.ll_release_house://发布房源
                Intent releaseIntent = new Intent(this,ReleaseHouseActivity.class);
                startActivity(releaseIntent);
                break;
            case R.id.ll_manage_house://管理房源
                // Before the GET_INFO reply arrives role is still 0, so a tap then opens the
                // normal management screen.
                if(role==2){
                    Intent manageIntent = new Intent(this, ManageHouseActivity.class);
                    startActivity(manageIntent);
                }else{
                    Intent normalManageIntent = new Intent(this,NormalManageHouseActivity.class);
                    startActivity(normalManageIntent);
                }
                break;
            case R.id.ll_release_map://发布地图
                Intent releaseMapIntent = new Intent(this,ReleaseMapActivity.class);
                startActivity(releaseMapIntent);
                break;
            case R.id.ll_manage_map://管理地图
                Intent manageMapIntent = new Intent(this,DeleteMapActivity.class);
                startActivity(manageMapIntent);
                break;
            case R.id.ll_manage_pwd://修改密码
                Intent pwdIntent = new Intent(this,PwdManageActivity.class);
                startActivity(pwdIntent);
                break;
            case R.id.btn_exit://退出当前账号
                // Only sends the request; clearing data and leaving happen in OnMessageResponse
                // when the logout reply arrives.
                loginModel.logout(cookie);
                break;
            case R.id.top_view_back:
                finish();
                break;
            case R.id.top_setting:
                Intent intent = new Intent(this,SettingActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status) throws JSONException {
        // Two separate checks, so each reply URL is matched against both constants independently.
        if (url.endsWith(ProtocolConst.GET_INFO)) {
            if (isCache) {
                role = userInfoModel.user.role;
            } else {
                tv_nickname.setText(userInfoModel.user.nickName);
                profile_head_photo.setImageWithURL(this, userInfoModel.user.headPic);
                role = userInfoModel.user.role;
            }
            // Storing the nickname after every fetch lets a later launch take the cached path when
            // the folder also holds a file.
            shared.edit().putString("nickName", userInfoModel.user.nickName).commit();
        }
        if (url.endsWith(ProtocolConst.LOGOUT)) {
            // clear() removes every key in "userinfo", including cookie, phone and nickname, so
            // the next screens start with defaults.
            shared.edit().clear().commit();
            Intent loginIntent = new Intent(this,LoginActivity.class);
            startActivity(loginIntent);
            LocationUtils.getInstance().stopUploadLocation();
            finish();
        }
    }

    /**
     * Updates avatar and nickname from the event and saves the nickname for the cached path on the
     * next launch.
     */
    public void onEventMainThread(OnHeadPicEvent event) {
        profile_head_photo.setImageWithURL(this, event.getHeadPic());
        tv_nickname.setText(event.getNickName());
        shared.edit().putString("nickName", event.getNickName()).commit();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
