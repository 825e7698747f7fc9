/*
 * Collects and submits a withdrawal request for the logged-in user. On creation it fetches the
 * user's saved withdrawal details with KJHttp and pre-fills the name, the account and the image.
 * Tapping the image opens the gallery; the picked file is copied as a "small_" JPEG into the album
 * directory and shown. Confirm validates the fields and then calls goInformation, which builds a
 * main-thread Handler; upload posts the form through MultiUpload, whose callbacks send Messages to
 * that Handler. Both paths share picturePath, newPicturePath, imageViewPaths, index and the
 * loading dialog.
 */
package com.garrono.tssps.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garrono.tssps.R;
import com.garrono.tssps.bean.BackApplicationForCashBean;
import com.garrono.tssps.bean.BackRespondBean;
import com.garrono.tssps.bean.GoApplicationForCashBean;
import com.garrono.tssps.utils.Constant;
import com.garrono.tssps.utils.MultiUpload;
import com.garrono.tssps.utils.PictureUtil;
import com.garrono.tssps.utils.PublicWay;
import com.garrono.tssps.utils.ShapeLoadingDialog;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

/**
 * 提现申请
 */
public class ApplicationForCashActivity extends BaseActivity {
    private EditText et_name;
    private EditText et_number;
    private ImageView imageView;
    private Button bt_confirm;
    /**
     * Local path of a newly picked image; empty means none was picked, and upload() then reuses
     * the saved server path instead of sending a file.
     */
    private String picturePath = "";
    /**
     * Image slots addressed by index; initView registers the single imageView as slot 0.
     */
    private List<ImageView> imageViewList = new ArrayList<>();
    /**
     * Slot that gallery results and the pre-filled image go to; the shown code only ever sets it
     * to 0.
     */
    private int index = 0;
    /**
     * Created anew on each submit by goInformation and cleared in onDestroy; null until the first
     * submit.
     */
    Handler mHandler;
    /**
     * Maps a slot index to its compressed local file; upload() reads only key 0.
     */
    private Map<Integer, String> imageViewPaths = new HashMap<>();
    /**
     * Server-relative image path returned by presentData; sent back as withdrawUrl2 when no new
     * image was picked.
     */
    private String newPicturePath = "";
    /**
     * Shared by getHttp and goInformation, each of which replaces it with a new dialog before
     * showing it.
     */
    private ShapeLoadingDialog shapeLoadingDialog;
    /**
     * String.matches needs the whole input to match: 11 digits, starting with 1, then 3 to 9. For
     * example "13812345678" passes, while "12812345678" and "1381234567" fail.
     */
    private String telRegex = "[1][3456789]\\d{9}";//验证手机号码正则表达式

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must run before initToolbar and initView, because both look up views in
        // this layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_application_for_cash);
        PublicWay.activityList.add(this);
        initToolbar();
        initView();
    }

    /**
     * Binds the views, attaches one shared listener to the image and the button, then starts the
     * fetch that pre-fills the form.
     */
    private void initView() {
        et_name = (EditText) findViewById(R.id.et_name);
        et_number = (EditText) findViewById(R.id.et_number);
        imageView = (ImageView) findViewById(R.id.imageView);
        bt_confirm = (Button) findViewById(R.id.bt_confirm);
        MyClick myClick = new MyClick();
        imageView.setOnClickListener(myClick);
        bt_confirm.setOnClickListener(myClick);
        imageViewList.add(imageView);
        getHttp();
    }

    /**
     * One listener for both clickable views, dispatched on the view id.
     */
    private class MyClick implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.imageView:
                    // Reset so the picked image always lands in slot 0, the slot upload() reads.
                    index = 0;
                    // Storage permission is only requested at runtime from API 23; on older
                    // devices it is granted at install and the picker opens at once.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (ActivityCompat.checkSelfPermission(ApplicationForCashActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            // The picker is not opened on this tap; the user has to tap again
                            // after granting.
                            ActivityCompat.requestPermissions(ApplicationForCashActivity.this, PERMISSIONS_STORAGE, 1);
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_application_for_cash), "点击允许或在设置中手动开启读写权限", Snackbar.LENGTH_SHORT);
                            View view = snackbar.getView();
                            view.setBackgroundColor(ContextCompat.getColor(ApplicationForCashActivity.this, R.color.snackbarcolor));
                            snackbar.show();
                        } else {
                            //从相册里面选择图片
                            Intent picture = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                            // Request code 1002 is the one onActivityResult checks.
                            startActivityForResult(picture, 1002);
                        }
                    } else {
                        //从相册里面选择图片
                        Intent picture = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                        startActivityForResult(picture, 1002);
                    }
                    break;
                case R.id.bt_confirm:
                    // Checks run in order: name, account, account format. Only the first failure
                    // is shown, and goInformation runs only when all pass.
                    if (et_name.getText().toString().equals("")) {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_application_for_cash), "请填写真实姓名", Snackbar.LENGTH_SHORT);
                        View view = snackbar.getView();
                        view.setBackgroundColor(ContextCompat.getColor(ApplicationForCashActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    } else if (et_number.getText().toString().equals("")) {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_application_for_cash), "请填写支付宝账号", Snackbar.LENGTH_SHORT);
                        View view = snackbar.getView();
                        view.setBackgroundColor(ContextCompat.getColor(ApplicationForCashActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    } else if (!et_number.getText().toString().matches(telRegex)) {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_application_for_cash), "手机号格式不正确", Snackbar.LENGTH_SHORT);
                        View view = snackbar.getView();
                        view.setBackgroundColor(ContextCompat.getColor(ApplicationForCashActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    } else {
                        goInformation();
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Requested together at code 1; only the write permission is checked before requesting.
     */
    private static String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops pending upload results so a late message cannot reach the handler after the screen
        // is destroyed.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or any other request code leaves the current image and paths unchanged.
        if (requestCode == 1002 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                try {
                    Uri selectedImage = data.getData();
                    if (selectedImage != null) {
                        // May fall back to the URI's own path; see getRealPathFromURI.
                        picturePath = getRealPathFromURI(selectedImage);
                        try {
                            // The order matters: save replaces picturePath with the compressed
                            // copy's path, and showImg then displays and records that path.
                            save();
                            showImg();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_application_for_cash), "从相册获取图片失败", Snackbar.LENGTH_SHORT);
                        View view = snackbar.getView();
                        view.setBackgroundColor(ContextCompat.getColor(ApplicationForCashActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                        // Cleared so upload() falls back to the saved server image.
                        picturePath = "";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //转为我们存储到手机上的图片路径
    private void save() {
        // picturePath can be null when the URI fallback in getRealPathFromURI yields no path.
        if (picturePath != null) {
            try {
                File srcFile = new File(picturePath);
                Bitmap bm = PictureUtil.getSmallBitmap(picturePath);
                // The copy keeps the source file name with a "small_" prefix, so "IMG_1.jpg"
                // becomes "small_IMG_1.jpg" in the album directory.
                File tuoyuanShopFile = new File(PictureUtil.getAlbumDir(), "small_" + srcFile.getName());
                // Set before the write, so picturePath points at the copy even if the write below
                // throws.
                picturePath = tuoyuanShopFile.getAbsolutePath();
                FileOutputStream fos = new FileOutputStream(tuoyuanShopFile);
                bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_application_for_cash), "图片压缩失败，请尝试开启相关权限", Snackbar.LENGTH_SHORT);
                View view = snackbar.getView();
                view.setBackgroundColor(ContextCompat.getColor(ApplicationForCashActivity.this, R.color.snackbarcolor));
                snackbar.show();
            }
        } else {
            Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_application_for_cash), "请重新选择图片", Snackbar.LENGTH_SHORT);
            View view = snackbar.getView();
            view.setBackgroundColor(ContextCompat.getColor(ApplicationForCashActivity.this, R.color.snackbarcolor));
            snackbar.show();
            picturePath = "";
        }
    }

    private void showImg() {
        Glide.with(this)
                .load("file://" + picturePath)
                .into(imageViewList.get(index));
        imageViewPaths.put(index, picturePath);
    }

    /**
     * Reads the DATA column of the first row. Any exception, such as a null cursor, a missing
     * column or an empty result, falls back to the URI's path component.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String path;
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            path = cursor.getString(column_index);
        } catch (Exception e) {
            path = contentUri.getPath();
        } finally {
            // Closed in finally so the cursor is released on both the success and the fallback
            // paths.
            if (cursor != null) cursor.close();
        }
        return path;
    }

    /**
     * Shows a blocking dialog and then uploads; both message branches dismiss the dialog.
     */
    @SuppressLint("HandlerLeak")
    public void goInformation() {
        shapeLoadingDialog = new ShapeLoadingDialog(ApplicationForCashActivity.this);
        shapeLoadingDialog.setLoadingText("加载中");
        shapeLoadingDialog.setCanceledOnTouchOutside(false);
        shapeLoadingDialog.show();
        // The no-argument Handler binds to the calling thread's looper, which is the main thread
        // here because this runs from a click. UI work in handleMessage is therefore on the main
        // thread, whatever thread MultiUpload calls back on.
        mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // what 0 carries the response body from uploadSuccess; any other value (1 from
                // connectTimeOut) is treated as failure.
                if (msg.what == 0) {
                    shapeLoadingDialog.dismiss();
                    String content = msg.obj.toString();
                    Gson gs = new Gson();
                    try {
                        BackRespondBean bean = gs.fromJson(content, BackRespondBean.class);
                        // "0000" is the success code. Success clears the picked image state and
                        // closes the screen; other codes show the server's own message.
                        if (bean.getCode().equals("0000")) {
                            System.out.println("提现申请接口----成功原因：" + bean.getMsg());
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_application_for_cash), "提交成功，等待审核", Snackbar.LENGTH_SHORT);
                            View view = snackbar.getView();
                            view.setBackgroundColor(ContextCompat.getColor(ApplicationForCashActivity.this, R.color.snackbarcolor));
                            snackbar.show();
                            picturePath = "";
                            imageViewPaths.clear();
                            finish();
                        } else {
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_application_for_cash), bean.getMsg(), Snackbar.LENGTH_SHORT);
                            View view = snackbar.getView();
                            view.setBackgroundColor(ContextCompat.getColor(ApplicationForCashActivity.this, R.color.snackbarcolor));
                            snackbar.show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_application_for_cash), "提交失败", Snackbar.LENGTH_SHORT);
                        View view = snackbar.getView();
                        view.setBackgroundColor(ContextCompat.getColor(ApplicationForCashActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    }
                } else {
                    shapeLoadingDialog.dismiss();
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_application_for_cash), "提交失败", Snackbar.LENGTH_SHORT);
                    View view = snackbar.getView();
                    view.setBackgroundColor(ContextCompat.getColor(ApplicationForCashActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                }
            }
        };
        upload(mHandler);
    }

    //上传
    public void upload(final Handler mHandler) {
        MultiUpload.IUploadProgress iUploadProgress = new MultiUpload.IUploadProgress() {
            // Progress is ignored; only timeout and success reach the handler.
            @Override
            public void uploadProgress(int progress) {
            }

            @Override
            public void connectTimeOut() {
                // what 1 makes the handler take its failure branch.
                Message msg = Message.obtain();
                msg.what = 1;
                mHandler.sendMessage(msg);
            }

            @Override
            public void uploadSuccess(String success) {
                // what 0 with the body as obj, which the handler parses as BackRespondBean.
                Message msg = Message.obtain();
                msg.what = 0;
                msg.obj = success;
                mHandler.sendMessage(msg);
            }
        };
        List<BasicNameValuePair> kv = new ArrayList<>();
        //用户ID
        kv.add(new BasicNameValuePair("userId", getSharedPreferences("TUSOUSOU", Activity.MODE_PRIVATE).getString("userId", "")));
        //提现金额
        kv.add(new BasicNameValuePair("money", getIntent().getStringExtra("money")));
        //提现方式id
        kv.add(new BasicNameValuePair("withdrawMethod", String.valueOf(getIntent().getIntExtra("payType", 0))));
        //用户类型
        kv.add(new BasicNameValuePair("userType", "3"));
        //提现姓名
        kv.add(new BasicNameValuePair("withdrawName", et_name.getText().toString()));
        //提现账号
        kv.add(new BasicNameValuePair("withdrawCode", et_number.getText().toString()));
        //提现类型
        kv.add(new BasicNameValuePair("withdrawType", "2"));
        // With no new pick, the previous server path is sent as withdrawUrl2 with no file map.
        // Otherwise the file recorded in slot 0 goes up as the part named withdrawUrl.
        if (picturePath.equals("")) {
            kv.add(new BasicNameValuePair("withdrawUrl2", newPicturePath));
            MultiUpload multiUpload = new MultiUpload(Constant.getServiceUrl() + "distribution/withdrawDeposit", iUploadProgress);
            multiUpload.upload(kv, null);
        } else {
            HashMap<File, String> pathMap = new HashMap<>();
            pathMap.put(new File(imageViewPaths.get(0)), "withdrawUrl");
            MultiUpload multiUpload = new MultiUpload(Constant.getServiceUrl() + "distribution/withdrawDeposit", iUploadProgress);
            multiUpload.upload(kv, pathMap);
        }
    }

    //获取已有的提现资料
    private void getHttp() {
        // Runs from initView, so the dialog covers the screen until the saved details arrive or
        // the request fails.
        shapeLoadingDialog = new ShapeLoadingDialog(ApplicationForCashActivity.this);
        shapeLoadingDialog.setLoadingText("加载中");
        shapeLoadingDialog.setCanceledOnTouchOutside(false);
        shapeLoadingDialog.show();
        // TIMEOUT is a static field, so 8000 ms also applies to other KJHttp requests made after
        // this point.
        HttpConfig.TIMEOUT = 8000;
        HttpConfig config = new HttpConfig();
        config.cacheTime = 0;
        KJHttp kjh = new KJHttp(config);
        HttpParams params = new HttpParams();
        GoApplicationForCashBean bean = new GoApplicationForCashBean();
        bean.setUserId(getSharedPreferences("TUSOUSOU", Activity.MODE_PRIVATE).getString("userId", ""));
        bean.setWithdrawMethod(getIntent().getIntExtra("payType", 0));
        Gson gs = new Gson();
        String jsons = gs.toJson(bean);
        String url = "distribution/presentData";
        params.put("appkey", Constant.getAppKey());
        // The request body is the bean serialized to JSON under "params", next to the app key.
        params.put("params", jsons);
        kjh.post(Constant.getServiceUrl().concat(url), params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                shapeLoadingDialog.dismiss();
                try {
                    // Escapes any '%' that is not followed by two hex digits so URLDecoder does
                    // not throw. For example "50%" becomes "50%25" and decodes back to "50%",
                    // while "%E4%BD" is left alone and decodes normally.
                    t = t.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                    t = URLDecoder.decode(t, "utf-8");
                    BackRespondBean bean = gs.fromJson(t, BackRespondBean.class);
                    if (bean.getCode().equals("0000")) {
                        try {
                            // The body is parsed a second time to pull out the "data" object,
                            // which is then mapped to BackApplicationForCashBean.
                            JSONObject jsonObject = new JSONObject(t);
                            BackApplicationForCashBean back = gs.fromJson(jsonObject.getString("data"), BackApplicationForCashBean.class);
                            et_name.setText("" + back.getWithdrawName());
                            et_number.setText("" + back.getWithdrawCode());
                            newPicturePath = back.getWithdrawUrl();
                            // An empty path means no saved image; otherwise the server base URL
                            // plus the relative path is loaded into the current slot, with a
                            // placeholder shown while it loads.
                            if (!newPicturePath.equals("")) {
                                Glide.with(ApplicationForCashActivity.this)
                                        .load(Constant.getServiceUrl() + newPicturePath)
                                        .placeholder(R.drawable.edittext_bg)
                                        .into(imageViewList.get(index));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_application_for_cash), bean.getMsg(), Snackbar.LENGTH_SHORT);
                        View view = snackbar.getView();
                        view.setBackgroundColor(ContextCompat.getColor(ApplicationForCashActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    }
                } catch (Exception e) {
                    // Any decoding or parsing error is reported as a network problem.
                    e.printStackTrace();
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_application_for_cash), "请检查您的网络连接！", Snackbar.LENGTH_SHORT);
                    View view = snackbar.getView();
                    view.setBackgroundColor(ContextCompat.getColor(ApplicationForCashActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                // Transport failures also dismiss the dialog so the screen is not left blocked.
                shapeLoadingDialog.dismiss();
                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_application_for_cash), "网络连接失败，请稍后再试", Snackbar.LENGTH_SHORT);
                View view = snackbar.getView();
                view.setBackgroundColor(ContextCompat.getColor(ApplicationForCashActivity.this, R.color.snackbarcolor));
                snackbar.show();
            }
        });
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // The default title is blanked so that only the custom centered TextView shows a title.
        toolbar.setTitle("");
        TextView tv_title = (TextView) findViewById(R.id.toolbar_title);
        tv_title.setText("提现申请");
        toolbar.setBackgroundResource(R.color.toolbarcolor);
        // Must come before getSupportActionBar, which would otherwise return null.
        setSupportActionBar(toolbar);
        //显示返回箭头
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
