/*
 * Shows one house listing, looked up by the "id" extra. onCreate stores the "MYHOSUE" extra in
 * type, and initView binds the views and asks HouseModel for the listing. OnMessageResponse fills
 * the detail fields, the owner block and the image pager when the GET_HOUSING_BY_ID reply arrives.
 * Clicks then use the loaded houseModel.housing and the shown phone number to dial, text, open a
 * ride screen, edit or report the listing, or share a web page to WeChat. A background thread
 * downloads the listing thumbnail into bmp, and the share dialog scales that image to a thumbnail
 * and then clears it.
 */
package com.galsavio.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ZalteZa.activity.BaseActivity;
import com.ZalteZa.model.BusinessResponse;
import com.ZalteZa.view.WebImageView;
import com.androidquery.callback.AjaxStatus;
import com.galsavio.adapter.HousePagerAdapter;
import com.galsavio.model.HouseModel;
import com.galsavio.protocol.ProtocolConst;
import com.galsavio.tufang.R;
import com.galsavio.tufang.wxapi.WXEntryActivity;
import com.galsavio.utils.Util;
import com.galsavio.view.ShareDialog;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own clicks, HouseModel replies and pager page changes, so every listener set in
 * initView and OnMessageResponse points back to this instance.
 */
public class HouseDetailsActivity extends BaseActivity implements
        View.OnClickListener, BusinessResponse, ViewPager.OnPageChangeListener {
    private Context context;
    private ViewPager vp_house_imgs;
    private RelativeLayout houseImg;
    private TextView tv_house_time, tv_renshu, tv_house_dizhi, userName, userIsDelegation, userPhone, img_num;
    private EditText et_house_price, et_house_mianji, et_house_jushi, et_house_loucen, et_house_zhuangxiu,
            et_house_quyu;
    private TextView et_house_description;
    private LinearLayout callLayout;
    private LinearLayout msgLayout;
    private HouseModel houseModel;
    private int id;
    private WebImageView userPic;
    private ImageView top_view_back, top_setting_img, topShare;
    private TextView top_view_text;
    private HousePagerAdapter housePagerAdapter;
    /**
     * A value of 1 hides the share button and makes the settings button open the edit screen. Any
     * other value, including the default 0, makes that button open the complaint screen.
     */
    private int type;
    /**
     * Holds the image URLs from housing.imgFile. It is set only in OnMessageResponse, and
     * onPageSelected reads its size.
     */
    private ArrayList<String> imgUrlList;
    private LinearLayout takeDiDi;

    // 分享
    private String thumbPic;
    private ShareDialog shareDialog;

    private WXEntryActivity wxEntryActivity;
    /**
     * Written by the download thread and read on the main thread in shareToWx, hence volatile.
     */
    private volatile Bitmap bmp;
    /**
     * Side length in pixels of the square thumbnail sent with a WeChat share.
     */
    private int THUMB_SIZE = 150;
    /**
     * Copy of thumbPic that the download thread reads.
     */
    private String picUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_house_detail);
        context = this;
        // Falls back to 0 when the extra is missing, which gives the non-owner behaviour.
        type = getIntent().getIntExtra("MYHOSUE", 0);
        initView();
    }

    private void initView() {
        houseImg = (RelativeLayout) findViewById(R.id.top_house_img);
        houseImg.setVisibility(View.VISIBLE);

        tv_house_time = (TextView) findViewById(R.id.tv_house_time);
        tv_renshu = (TextView) findViewById(R.id.tv_renshu);
        tv_house_dizhi = (TextView) findViewById(R.id.tv_house_dizhi);
        userName = (TextView) findViewById(R.id.user_name);
        userIsDelegation = (TextView) findViewById(R.id.user_isdelegation);
        userPhone = (TextView) findViewById(R.id.user_phone);
        img_num = (TextView) findViewById(R.id.img_num);

        et_house_price = (EditText) findViewById(R.id.et_house_price);
        et_house_mianji = (EditText) findViewById(R.id.et_house_mianji);
        et_house_jushi = (EditText) findViewById(R.id.et_house_jushi);
        et_house_loucen = (EditText) findViewById(R.id.et_house_loucen);
        et_house_zhuangxiu = (EditText) findViewById(R.id.et_house_zhuangxiu);
        et_house_quyu = (EditText) findViewById(R.id.et_house_quyu);
        et_house_description = (TextView) findViewById(R.id.et_house_description);

        top_view_back = (ImageView) findViewById(R.id.top_view_back);
        top_view_text = (TextView) findViewById(R.id.top_view_text);
        top_view_back = (ImageView) findViewById(R.id.top_view_back);
        top_setting_img = (ImageView) findViewById(R.id.top_setting_img);
        topShare = (ImageView) findViewById(R.id.top_share);
        userPic = (WebImageView) findViewById(R.id.user_pic);
        takeDiDi = (LinearLayout) findViewById(R.id.take_didi);

        // Serves as the holder of the WeChat api and buildTransaction, and as the handler passed
        // to handleIntent in onNewIntent.
        wxEntryActivity = new WXEntryActivity(context);

        takeDiDi.setOnClickListener(this);
        top_setting_img.setOnClickListener(this);
        topShare.setOnClickListener(this);
        top_view_back.setOnClickListener(this);

        houseModel = new HouseModel(this);
        houseModel.addResponseListener(this);
        // A missing extra gives id 0, which is still requested. The reply arrives through
        // OnMessageResponse because of the listener registered just above.
        id = getIntent().getIntExtra("id", 0);
        houseModel.getHousingById(id);

        vp_house_imgs = (ViewPager) findViewById(R.id.vp_house_imgs);

        callLayout = (LinearLayout) findViewById(R.id.ll_call);
        msgLayout = (LinearLayout) findViewById(R.id.ll_msg);
        callLayout.setOnClickListener(this);
        msgLayout.setOnClickListener(this);

        if (type == 1) {
            topShare.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // The SIM state is read on every click but is only checked by the call and message cases.
        TelephonyManager mTelephonyManager = (TelephonyManager) this.getSystemService(TELEPHONY_SERVICE);
        int simState = mTelephonyManager.getSimState();
        switch (v.getId()) {
            case R.id.take_didi:
                Intent intent = new Intent(this, DiDiActivity.class);
                // Passes whatever text the address view shows at tap time, so the value depends on
                // whether the listing has loaded.
                intent.putExtra("toAddess", tv_house_dizhi.getText().toString());
                startActivity(intent);
                break;
            case R.id.ll_call: // 打电话
                // Without a SIM, or while its state is unknown, only a toast appears. ACTION_DIAL
                // just opens the dialer with the number filled in and places no call itself.
                if (simState == TelephonyManager.SIM_STATE_ABSENT
                        || simState == TelephonyManager.SIM_STATE_UNKNOWN) {
                    Toast.makeText(this, "请插入SIM卡", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intentPhone = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + userPhone.getText().toString()));
                    startActivity(intentPhone);
                }
                break;
            case R.id.ll_msg: // 发送短信
                if (simState == TelephonyManager.SIM_STATE_ABSENT
                        || simState == TelephonyManager.SIM_STATE_UNKNOWN) {
                    Toast.makeText(this, "请插入SIM卡", Toast.LENGTH_SHORT).show();
                } else {
                    // ACTION_SENDTO with smsto opens a messaging app addressed to the number;
                    // nothing is sent automatically.
                    Intent intentMessage = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:" + userPhone.getText().toString()));
                    startActivity(intentMessage);
                }
                break;
            case R.id.top_view_back:
                finish();
                break;
            case R.id.top_share:
                // A new dialog is created on each tap, and its shareToWx is overridden to build
                // and send the WeChat request.
                shareDialog = new ShareDialog(this, R.style.customer_dialog) {
                    @Override
                    public void shareToWx(int type) {
                        super.shareToWx(type);
                        // Share link example: id 42 and building name "A B" give WEB_URL + SHARING
                        // + "?id=42&titile=A%20B". The building name is percent-encoded by
                        // Uri.encode.
                        String url = ProtocolConst.WEB_URL + ProtocolConst.SHARING + "?id=" + id + "&titile=" + Uri.encode(houseModel.housing.buildingName);
                        try {
                            WXWebpageObject webpage = new WXWebpageObject();
                            webpage.webpageUrl = url;
                            WXMediaMessage msg = new WXMediaMessage(webpage);
                            msg.title = "图房";
                            msg.description = "科技改变房产交易";
                            if (bmp == null) {
                                System.out.println("bmp is null ????" + bmp);
                                // Used when the download has not finished, returned null, or bmp
                                // was already cleared by an earlier share.
                                bmp = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
                            }
                            Bitmap thumb = Bitmap.createScaledBitmap(bmp, THUMB_SIZE, THUMB_SIZE, true);
                            // bmp is cleared after every share. The download runs only once per
                            // response, so later shares fall back to the logo.
                            // A bitmap already 150 x 150 comes back as thumb itself and is left
                            // for thumb's own recycling.
                            if (bmp != null && !bmp.isRecycled()) {
                                if (bmp != thumb) bmp.recycle();
                                bmp = null;
                            }
                            // The thumbnail's bytes become the message thumbnail.
                            msg.thumbData = Util.bmpToByteArray(thumb, true);
                            if (thumb != null && !thumb.isRecycled()) {
                                thumb.recycle();
                            }

                            SendMessageToWX.Req req = new SendMessageToWX.Req();
                            // Sends only when the installed WeChat reports a support API level of
                            // at least SUPPROT_FREND. Otherwise it warns that the WeChat version is
                            // too old.
                            if (wxEntryActivity.api.getWXAppSupportAPI() >= SUPPROT_FREND) {
                                req.transaction = wxEntryActivity.buildTransaction("webpage");
                                req.message = msg;
                                // Here type is the shareToWx parameter, not the activity field. A
                                // value of 1 targets a chat session, and any other value targets
                                // the timeline.
                                req.scene = type == 1 ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
                                wxEntryActivity.api.sendReq(req);
                            } else {
                                Toast.makeText(context, "手机微信版本过低", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            Toast.makeText(context, "分享失败", Toast.LENGTH_SHORT).show();
                        }
                        shareDialog.dismiss();
                    }
                };
                shareDialog.show();
                break;
            case R.id.top_setting_img:
                // The edit screen gets edit_house 3 and the loaded listing fields as extras, so
                // houseModel.housing must already be filled. The complaint screen gets only the
                // id.
                if (type == 1) {
                    Intent intent_release = new Intent(this, ReleaseHouseDetailActivity.class);
                    intent_release.putExtra("release_type", houseModel.housing.type);
                    intent_release.putExtra("edit_house", 3);
                    intent_release.putExtra("house_id", houseModel.housing.id);
                    intent_release.putExtra("buiding_name", houseModel.housing.buildingName);
                    intent_release.putExtra("area", houseModel.housing.area);
                    intent_release.putExtra("price", houseModel.housing.price);
                    intent_release.putExtra("description", houseModel.housing.description);
                    intent_release.putExtra("location", houseModel.housing.address);
                    intent_release.putExtra("housingType", houseModel.housing.housingType);
                    intent_release.putExtra("houseType", houseModel.housing.houseType);
                    intent_release.putExtra("fitment", houseModel.housing.fitment);
                    intent_release.putExtra("floor", houseModel.housing.floor);
                    startActivity(intent_release);
                } else {
                    Intent intent2 = new Intent(this, ComplaintActivity.class);
                    intent2.putExtra("id",id);
                    startActivity(intent2);
                }
                break;
        }
    }

    /**
     * Minimum support level, compared against getWXAppSupportAPI before each share.
     */
    private static int SUPPROT_FREND = 553779201;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see the new intent. handleIntent then hands a
        // WeChat callback intent to wxEntryActivity.
        setIntent(intent);
        wxEntryActivity.api.handleIntent(intent, wxEntryActivity);
    }

    @Override
    public void OnMessageResponse(String url, JSONObject jo, AjaxStatus status)
            throws JSONException {
        // Only the by-id reply is handled, and its values are read from the model fields rather
        // than from jo.
        if (url.endsWith(ProtocolConst.GET_HOUSING_BY_ID)) {
            String name = houseModel.houseUser.userName;
            String isDelegation = houseModel.houseUser.isDelegation;
            String phone = houseModel.houseUser.phone;
            String pic = houseModel.houseUser.pic;

            userName.setText(name);
            // "0" shows the principal label. Any other value, including null, shows the broker
            // label.
            if ("0".equals(isDelegation))
                userIsDelegation.setText("(委托人)");
            else
                userIsDelegation.setText("(经纪人)");
            userPhone.setText(phone);
            // The avatar is loaded only for a non-empty URL, so the layout's default image stays
            // otherwise.
            if (!TextUtils.isEmpty(pic))
                userPic.setImageWithURL(context, pic);

            String housePrice = houseModel.housing.price;
            String houseType = houseModel.housing.houseType;
            String houseFitment = houseModel.housing.fitment;
            String houseArea = houseModel.housing.area;
            String floor = houseModel.housing.floor;
            String quyu = houseModel.housing.region;
            String address = houseModel.housing.address;

            String time = houseModel.housing.time;
            int scanNum = houseModel.housing.scanNum;
            String description = houseModel.housing.description;
            String buildingName = houseModel.housing.buildingName;
            thumbPic = houseModel.housing.thumbPic;

            et_house_price.setText(housePrice);
            et_house_mianji.setText(houseArea);
            et_house_zhuangxiu.setText(houseFitment);
            et_house_jushi.setText(houseType);
            et_house_loucen.setText(floor);
            et_house_quyu.setText(quyu);
            tv_house_dizhi.setText(address);
            et_house_description.setText(description);
            tv_house_time.setText(time);
            tv_renshu.setText(String.valueOf(scanNum));
            top_view_text.setText(buildingName);

            imgUrlList = houseModel.housing.imgFile;
            // A fresh adapter is built for each reply, replacing any earlier one.
            housePagerAdapter = new HousePagerAdapter(this, imgUrlList);
            vp_house_imgs.setAdapter(housePagerAdapter);

            // With no images the counter reads "0/0", and neither the thumbnail download nor the
            // page listener is started.
            if (imgUrlList.size() == 0)
                img_num.setText("0/0");
            else {
                if (thumbPic != null) {
                    picUrl = thumbPic;
                    // Runs on its own thread because getURLimage blocks on the network. On failure
                    // bmp becomes null and the share uses the logo.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                bmp = getURLimage(picUrl);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }).start();
                }
                String max = String.valueOf(imgUrlList.size());
                // The pager starts on its first page, so 5 images give "1/5".
                img_num.setText("1/" + max);

                // 滑动图片时监听
                vp_house_imgs.addOnPageChangeListener(this);
            }
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Performs a blocking HTTP GET with a 6 s connect timeout and decodes the body. It returns
     * null if connecting, reading or decoding fails, or if the data is not an image.
     */
    public Bitmap getURLimage(String url) {
        System.out.println("url is...." + url);
        Bitmap abmp = null;
        HttpURLConnection conn = null;
        try {
            URL myurl = new URL(url);
            // 获得连接
            conn = (HttpURLConnection) myurl.openConnection();
            conn.setConnectTimeout(6000);// 设置超时时间为6000毫秒
            conn.setDoInput(true);
            conn.setUseCaches(false);// 不缓存本地文件
            conn.connect();
            InputStream is = conn.getInputStream();// 得到网络返回的输入流
            abmp = BitmapFactory.decodeStream(is);
            is.close();
        } catch (Exception e) {
            System.out.println("abmp is exception...." + (abmp == null));
            e.printStackTrace();
        } finally {
            // Closes the stream too, also when reading or decoding threw.
            if (conn != null) conn.disconnect();
        }
        System.out.println("abmp is null...." + (abmp == null));
        return abmp;
    }

    @Override
    public void onPageSelected(int position) {
        System.out.println("current position" + position);
        String max = String.valueOf(imgUrlList.size());
        // position is zero-based: the second of 5 pages gives position 1, which shows "2/5".
        String current = position + 1 + "";
        img_num.setText(current + "/" + max);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
