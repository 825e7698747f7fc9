/*
 * Settings screen that routes taps to the password, invite, service and logout screens and runs an
 * in-app update check. upDate posts the installed version code to the version endpoint; an empty
 * returned URL shows the up-to-date dialog, otherwise upDateDialog offers downLoadByManager, with
 * anotherDownload as the fallback when enqueuing throws. Both downloads write to tssps/<fileName>
 * on external storage, and update() installs that file only when its package name and signatures
 * match the running app. The fields fileName (set by getVersionCode) and upDateUrl (set by
 * upDate's callback) are shared by these methods, so getVersionCode must have run before any
 * download; onCreate makes sure of that. Logout unbinds the push id, wipes the TUSOUSOU
 * preferences and restarts at the login screen.
 */
package com.garrono.tssps.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.garrono.tssps.R;
import com.garrono.tssps.bean.BackRespondBean;
import com.garrono.tssps.bean.BackWebViewBean;
import com.garrono.tssps.bean.GoPushIdBean;
import com.garrono.tssps.bean.GoUpDateBean;
import com.garrono.tssps.dialog.LogoutDialog;
import com.garrono.tssps.utils.Constant;
import com.garrono.tssps.utils.HomeNotificationHelper;
import com.garrono.tssps.utils.ProviderUtil;
import com.garrono.tssps.utils.PublicWay;
import com.garrono.tssps.utils.ShapeLoadingDialog;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Arrays;

import org.json.JSONObject;
import org.kymjs.kjframe.KJHttp;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpConfig;
import org.kymjs.kjframe.http.HttpParams;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    private TextView changepass_textview, update_textview, invite_textview, service_textview, logout_textview,tv_version;
    /**
     * Reused by every navigation branch of onClick and by the logout listener; it only holds the
     * last intent built.
     */
    private Intent intent;
    /**
     * Holds this activity so the anonymous logout listener can build its intent without qualifying
     * SettingActivity.this.
     */
    private Context context;

    //定义logout dialog
    private LogoutDialog logoutDialog;
    /**
     * Shown while the version check runs; both the success and failure callbacks dismiss it first,
     * so it never outlives the request.
     */
    private ShapeLoadingDialog shapeLoadingDialog;

    // 存储权限//
    private static String[] PERMISSIONS_STORAGE = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    // 下载完成广播接收器//
    private DownloadCompleteReceiver receiver = null;

    // 更新url网址//
    private String upDateUrl = "";

    // 文件名//
    private String fileName = "";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        context = this;
        // Registers this activity in the shared PublicWay list.
        PublicWay.activityList.add(this);
        changepass_textview = (TextView) findViewById(R.id.changepass_textview);
        update_textview = (TextView) findViewById(R.id.update_textview);
        invite_textview = (TextView) findViewById(R.id.invite_textview);
        service_textview = (TextView) findViewById(R.id.service_textview);
        logout_textview = (TextView) findViewById(R.id.logout_textview);
        tv_version = (TextView) findViewById(R.id.tv_version);
        initToolbar();
        changepass_textview.setOnClickListener(this);
        update_textview.setOnClickListener(this);
        invite_textview.setOnClickListener(this);
        service_textview.setOnClickListener(this);
        logout_textview.setOnClickListener(this);

        // Called for its side effect: it stores versionName in fileName, and the returned
        // versionCode is ignored here. With versionName "2.1", the label shows "2.1", and the same
        // string later names the downloaded APK.
        getVersionCode(this);
        tv_version.setText(String.valueOf(fileName));
    }

    /**
     * The Toolbar's own title is blanked so that only the custom toolbar_title view shows "设置".
     * The up arrow enabled here is handled in onOptionsItemSelected.
     */
    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        TextView toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        toolbar_title.setText("设置");

        toolbar.setBackgroundResource(R.color.toolbarcolor);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar up arrow closes this screen and returns to whatever started it.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.changepass_textview:
                intent = new Intent(this, ForgetpassActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("forgetpass", "2");
                startActivity(intent);
                break;
            case R.id.update_textview:
                // The completion receiver is created and registered only on the first tap on
                // update, so repeated taps never register a second copy. onDestroy unregisters it
                // only when it exists.
                if (receiver == null) {
                    receiver = new DownloadCompleteReceiver();
                    registerReceiver(receiver, new IntentFilter(
                            DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                }
                upDate();
                break;
            case R.id.invite_textview:
                intent = new Intent(this, InvitingFriendsActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case R.id.service_textview:
                intent = new Intent(this, ServiceActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                break;
            case R.id.logout_textview:
                // The dialog style is looked up by name at runtime instead of through the R class.
                logoutDialog = new LogoutDialog(this, getResources().getIdentifier("MyDialog", "style", getPackageName()));
                logoutDialog.showDialog("提示", "是否退出当前账号？");
                logoutDialog.getSure_button().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        logoutDialog.dismiss();

                        // unBindPushId reads userId and accessToken from preferences while it
                        // builds its request, before it returns. It must therefore run before the
                        // clear on the next line; otherwise both values would be sent as "".
                        unBindPushId();
                        getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).edit().clear().commit();
                        // CLEAR_TASK together with NEW_TASK starts LoginActivity as the root of a
                        // fresh task, and the activities already in the task are removed.
                        intent = new Intent(context, LoginActivity.class).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);

                        HomeNotificationHelper helper=new HomeNotificationHelper(SettingActivity.this);
                        helper.clearAllNoti();

                        SettingActivity.this.finish();
                    }
                });
                logoutDialog.getCancel_button().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        logoutDialog.cancel();
                    }
                });
                break;
        }
    }

    /**
     * Posts to user/bindPushId with an empty pushId for the stored user. appkey, userId and
     * accessToken go as form fields, and the JSON bean goes under "params". The response is
     * decoded and parsed but only logged, and any parse error or network failure is swallowed.
     */
    private void unBindPushId() {
        HttpConfig.TIMEOUT = 8000;
        HttpConfig httpConfig = new HttpConfig();
        httpConfig.cacheTime = 0;
        KJHttp kjHttp = new KJHttp(httpConfig);
        HttpParams params = new HttpParams();
        String url = "user/bindPushId";

        GoPushIdBean goPushIdBean = new GoPushIdBean();
        goPushIdBean.setUserId(getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getString("userId", ""));
        goPushIdBean.setPushId("");
        final Gson gson = new Gson();
        String jsonParams = gson.toJson(goPushIdBean);

        Log.e("LoginActivity", "bind push id params = " + jsonParams);

        params.put("appkey", Constant.getAppKey());
        params.put("userId", getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getString("userId", ""));
        params.put("accessToken", getSharedPreferences("TUSOUSOU", Context.MODE_PRIVATE).getString("accessToken", ""));
        params.put("params", jsonParams);

        kjHttp.post(Constant.getServiceUrl().concat(url), params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                Log.e("SettingActivity", "Bind push t = " + t);

                try {
                    //去掉转码的时候，%出现的异常//
                    String value = t.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                    // The regex first rewrites each '%' that is not followed by two hex digits as
                    // "%25", so URLDecoder does not throw on it. For example, "50%" becomes
                    // "50%25" and decodes to "50%", while "%41" is left as it is and decodes to
                    // "A".
                    String decode = URLDecoder.decode(value, "utf-8");
                    BackRespondBean unBindPushIdBean = gson.fromJson(decode, BackRespondBean.class);
                    unBindPushIdBean.getCode().equals("0000");
                } catch (Exception e) {
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
            }
        });
    }

    /**
     * Reports whether the path /data/data/<packageName> exists on the file system.
     */
    private boolean isInstalled(String packageName) {
        return new File("/data/data/" + packageName).exists();
    }

    // 检查更新//
    private void upDate() {
        // The loading dialog cannot be dismissed by touching outside it; only the request
        // callbacks close it.
        shapeLoadingDialog=new ShapeLoadingDialog(this);
        shapeLoadingDialog.setLoadingText("加载中");
        shapeLoadingDialog.setCanceledOnTouchOutside(false);
        shapeLoadingDialog.show();

        // TIMEOUT is a static field, so this value also applies to every KJHttp created later in
        // the process.
        HttpConfig.TIMEOUT = 8000;
        HttpConfig httpConfig = new HttpConfig();
        httpConfig.cacheTime = 0;
        KJHttp kjHttp = new KJHttp(httpConfig);
        HttpParams params = new HttpParams();
        String url = "/versionMonitor";

        GoUpDateBean goUpDateBean = new GoUpDateBean();
        goUpDateBean.setPlatformType(1);
        goUpDateBean.setClientType(2);
        // Sends the installed versionCode as a string, for example 21 becomes "21", or "1.0" if
        // the package lookup fails. The call also refreshes fileName.
        goUpDateBean.setVersionId(getVersionCode(this));
        final Gson gson = new Gson();
        final String jsonParams = gson.toJson(goUpDateBean);

        params.put("appkey", Constant.getAppKey());
        // Only appkey and the JSON params are sent; this request carries no user token.
        params.put("params", jsonParams);
        kjHttp.post(Constant.getServiceUrl().concat(url), params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                shapeLoadingDialog.dismiss();
                try {
                    //去掉转码的时候，%出现的异常//
                    String value = t.replaceAll("%(?![0-9a-fA-F]{2})", "%25");
                    String decode = URLDecoder.decode(value, "utf-8");
                    final BackRespondBean backRespondBean = gson.fromJson(decode, BackRespondBean.class);
                    // "0000" is the only code treated as success. Any other code shows the
                    // server's msg in a Snackbar.
                    if (backRespondBean.getCode().equals("0000")) {
                        try {
                            JSONObject jsonObject = new JSONObject(decode);
                            // The data object is pulled from the raw decoded JSON and parsed again
                            // as BackWebViewBean; its url is the download address.
                            BackWebViewBean backUpDateBean = gson.fromJson(jsonObject.getString("data"), BackWebViewBean.class);
                            upDateUrl=backUpDateBean.getUrl();
                            // An empty url means no newer version exists, and the user is told the
                            // app is current.
                            if (upDateUrl.equals("")){
                                promptDialog();
                            }else {
                                // 判断下载权限是否打开//
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                    // On Android 6 and later, without write permission, the
                                    // request goes through MainActivity.mainActivity, and no
                                    // update dialog is shown on this pass.
                                    if (ActivityCompat.checkSelfPermission(MainActivity.mainActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                                        ActivityCompat.requestPermissions(MainActivity.mainActivity, PERMISSIONS_STORAGE, 1);
                                    } else {
                                        // 提示更新
                                        upDateDialog();
                                        // The dialog does not block, so this assignment runs
                                        // before the user can tap 更新. upDateUrl then holds the
                                        // full address the server returned, which both download
                                        // methods read.
                                        upDateUrl = backUpDateBean.getUrl();
                                    }
                                } else {
                                    // 提示更新
                                    upDateDialog();
                                    upDateUrl = backUpDateBean.getUrl();
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // The server answered but with a non-success code, so its own message is
                        // shown.
                        Snackbar bar = Snackbar.make(findViewById(
                                R.id.activity_setting), backRespondBean.getMsg(),
                                Snackbar.LENGTH_SHORT);
                        View snackBarView = bar.getView();
                        snackBarView.setBackgroundColor(ContextCompat.getColor(SettingActivity.this, R.color.snackbarcolor));
                        bar.show();
                    }
                } catch (Exception e) {
                    // Any decode or parse failure, including a response without a code, ends here
                    // and is shown as a network problem.
                    e.printStackTrace();
                    Snackbar bar = Snackbar.make(findViewById(
                            R.id.activity_setting), "请检查您的网络连接！",
                            Snackbar.LENGTH_SHORT);
                    View snackBarView = bar.getView();
                    snackBarView.setBackgroundColor(ContextCompat.getColor(SettingActivity.this, R.color.snackbarcolor));
                    bar.show();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                // Transport failure: the loading dialog is closed and a generic retry message is
                // shown.
                shapeLoadingDialog.dismiss();

                Snackbar bar = Snackbar
                        .make(findViewById(R.id.activity_setting),
                                "网络连接失败，请稍后再试",
                                Snackbar.LENGTH_SHORT);
                View snackBarView = bar.getView();
                snackBarView.setBackgroundColor(ContextCompat.getColor(SettingActivity.this, R.color.snackbarcolor));
                bar.show();
            }
        });
    }

    /**
     * The dialog cannot be cancelled with Back; the user must pick 更新 or 暂不更新. Any exception from
     * downLoadByManager, for example while building or enqueuing the request, switches to
     * anotherDownload, which streams the file on its own thread with a progress dialog.
     */
    private void upDateDialog() {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert_Self);
        alertDialog.setTitle("提示");
        alertDialog.setMessage("发现新版本，是否更新？");
        alertDialog.setPositiveButton("更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                try {
                    downLoadByManager();
                } catch (Exception e) {
                    e.printStackTrace();
                    anotherDownload();
                }
            }
        });
        alertDialog.setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    /**
     * Shown when the server returns an empty url. Unlike upDateDialog, this dialog keeps the
     * default cancelable behaviour.
     */
    private void promptDialog(){
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert_Self);
        alertDialog.setTitle("提示");
        alertDialog.setMessage("当前已是最新版本！");
        alertDialog.setNegativeButton("关闭", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Returns versionCode as a string and, as a side effect, stores versionName in fileName. If
     * the lookup throws, it returns "1.0" and leaves fileName unchanged, which starts out as "".
     * Example: versionName "2.1" with versionCode 21 returns "21" and sets fileName to "2.1".
     */
    private String getVersionCode(Context ctx) {
        String currentVersionCode = "1.0";
        PackageManager manager = ctx.getPackageManager();
        PackageInfo info = null;
        try {
            info = manager.getPackageInfo(ctx.getPackageName(), 0);
            fileName = info.versionName;
            currentVersionCode = String.valueOf(info.versionCode);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return currentVersionCode;
    }

    // 自带下载方法//
    public void downLoadByManager() {
        // Hands the download to the system DownloadManager. The destination, tssps/<fileName>
        // under public external storage, matches the path update() later opens. Completion arrives
        // as an ACTION_DOWNLOAD_COMPLETE broadcast to DownloadCompleteReceiver, which must be
        // registered first; onClick does this before upDate.
        DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(
                Uri.parse(upDateUrl));
        // 保存的目录//
        request.setDestinationInExternalPublicDir("tssps", fileName);
        request.setTitle("同城配送版");
        request.setDescription("同城配送版更新中...");
        request.setMimeType("application/com.garrono.tssps");
        // 将请求加入请求队列, 会自动开启下载
        downloadManager.enqueue(request);
    }

    // 跳转到安装页面//
    private void update() {

        // Rebuilds the same path that both download methods write to, so fileName must not have
        // changed since the download started.
        File apkFile = new File(Environment.getExternalStorageDirectory()+"/tssps/"+ fileName);
        // A file that is missing, unparsable or signed differently is never offered for install;
        // only a message is shown.
        if (!hasSameSignature(apkFile)) {
            Snackbar bar = Snackbar.make(findViewById(
                    R.id.activity_setting),
                    "文件读取失败，请稍后再试！",
                    Snackbar.LENGTH_SHORT);
            View snackBarView = bar.getView();
            snackBarView.setBackgroundColor(ContextCompat.getColor(SettingActivity.this, R.color.snackbarcolor));
            bar.show();
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Uri apkUri = FileProvider.getUriForFile(this, ProviderUtil.getFileProviderName(this), apkFile);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            startActivity(intent);
        } else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(apkFile),
                    "application/vnd.android.package-archive");
            startActivity(intent);
        }
    }

    // 校验安装包的包名和签名与当前应用一致//
    private boolean hasSameSignature(File apkFile) {
        // True only when the archive parses, carries at least one signature, the installed
        // signatures are present, the package names match, and both signature arrays are equal
        // element by element in the same order. Any exception gives false, so an unreadable file
        // is treated as a mismatch.
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || installed.signatures == null || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            return Arrays.equals(archive.signatures, installed.signatures);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    // 下载完成后跳转到安装页面//
    class DownloadCompleteReceiver extends BroadcastReceiver {
        /**
         * update() runs for each ACTION_DOWNLOAD_COMPLETE broadcast this receiver gets, and the
         * signature check there decides whether the installer opens.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(
                    DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                intent.getLongExtra(
                        DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                update();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver exists only if update was tapped, so this check keeps unregisterReceiver
        // from being called on a receiver that was never registered.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
    }

    //自定义下载方法//
    private ProcessThread myThread;
    /**
     * Shared by the UI thread and ProcessThread: the worker advances its progress, and the handler
     * and the 后台 button dismiss it.
     */
    private ProgressDialog processDialog;
    /**
     * Carries status codes from ProcessThread back to the UI thread.
     */
    private Handler handler;

    @SuppressLint("HandlerLeak")
    public void anotherDownload() {
        // Built on the UI thread, because anotherDownload is called from a dialog click, so
        // handleMessage can touch views. Each message closes the progress dialog first, and only
        // msg.obj, a numeric string, picks the case.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (processDialog != null)
                    processDialog.dismiss();
                switch (Integer.parseInt(msg.obj.toString())) {
                    case 0:
                        // 下载成功//
                        update();
                        break;
                    case 1:
                        // 取消下载//
                        myThread.isStopThread = true;
                        break;

                    case 100:
                        Snackbar bar = Snackbar.make(findViewById(
                                R.id.activity_setting),
                                "请更新失败，请到官网下载最新版本！",
                                Snackbar.LENGTH_SHORT);
                        View snackBarView = bar.getView();
                        snackBarView
                                .setBackgroundColor(ContextCompat
                                        .getColor(SettingActivity.this, R.color.snackbarcolor));
                        bar.show();
                        break;
                    case 101:
                        Snackbar bar2 = Snackbar.make(findViewById(
                                R.id.activity_setting),
                                "无法下载最新版本到本地！",
                                Snackbar.LENGTH_SHORT);
                        View snackBarView2 = bar2.getView();
                        snackBarView2
                                .setBackgroundColor(ContextCompat
                                        .getColor(SettingActivity.this, R.color.snackbarcolor));
                        bar2.show();
                        break;
                    case 102:
                        Snackbar bar3 = Snackbar.make(findViewById(
                                R.id.activity_setting),
                                "文件读取失败，请稍后再试！",
                                Snackbar.LENGTH_SHORT);
                        View snackBarView3 = bar3.getView();
                        snackBarView3
                                .setBackgroundColor(ContextCompat
                                        .getColor(SettingActivity.this, R.color.snackbarcolor));
                        bar3.show();
                        break;
                    case 103:
                        Snackbar bar4 = Snackbar.make(findViewById(
                                R.id.activity_setting),
                                "取消更新！",
                                Snackbar.LENGTH_SHORT);
                        View snackBarView4 = bar4.getView();
                        snackBarView4
                                .setBackgroundColor(ContextCompat
                                        .getColor(SettingActivity.this, R.color.snackbarcolor));
                        bar4.show();
                        break;
                }
            }
        };
        // A new worker is made for each call, and it doubles as the listener for both dialog
        // buttons. setButton maps to BUTTON1 and setButton2 maps to BUTTON2 in its onClick.
        myThread = new ProcessThread();
        processDialog = new ProgressDialog(this);

        processDialog.setTitle("更新升级");
        processDialog.setMessage("正在下载最新版本，请稍后...");
        processDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        processDialog.setIndeterminate(false);
        processDialog.setCancelable(true);
        // The progress bar counts percent, which matches the per-percent byte count moleNum that
        // the worker computes.
        processDialog.setMax(100);
        processDialog.setProgress(0);
        processDialog.setButton("取消", myThread);
        processDialog.setButton2("后台", myThread);
        processDialog.show();
        myThread.start();
    }

    /**
     * Downloads upDateUrl to <external storage>/tssps/<fileName> and reports through handler: 0
     * done, 100 bad URL or a status other than 200, 101 file not found, 102 other I/O error, 103
     * cancelled. It is also the click listener for the progress dialog's buttons.
     */
    public class ProcessThread extends Thread implements
            DialogInterface.OnClickListener {
        /**
         * Never a valid integer, so Integer.parseInt(err) throws NumberFormatException, which the
         * catch turns into status 103.
         */
        public String err = "强行停止线程";
        /**
         * Written from the UI thread by the handler and read by this thread after each read.
         */
        public boolean isStopThread = false;

        @Override
        public void run() {
            HttpURLConnection httpUrl = null;
            InputStream is = null;
            FileOutputStream fos = null;
            try {
                URL url = new URL(upDateUrl);

                httpUrl = (HttpURLConnection) url
                        .openConnection();
                // getContentLength returns -1 when the server sends no length. The guards below
                // then force moleNum to 1, so each byte counts as one percent until the bar
                // reaches 100.
                int fileSize = httpUrl.getContentLength();
                // Only a 200 response is downloaded. Any other status reports 100.
                if (HttpURLConnection.HTTP_OK == httpUrl.getResponseCode()) {
                    is = httpUrl.getInputStream();
                    // Creates only the last directory level under the external storage root.
                    File dir = new File(Environment.getExternalStorageDirectory()+"/tssps/");
                    if (!dir.exists()) {
                        dir.mkdir();
                    }
                    File file = new File(Environment.getExternalStorageDirectory()+"/tssps/"+ fileName);
                    fos = new FileOutputStream(file);
                    if (fileSize == 0)
                        fileSize = 1;
                    // moleNum is the number of bytes per percent. For a 250000-byte file it is
                    // 2500, so after 7500 bytes nowNum reaches 3.
                    int moleNum = fileSize / 100;
                    // 文件小于100字节或长度未知时避免除以0
                    if (moleNum <= 0)
                        moleNum = 1;
                    byte[] buf = new byte[1024];
                    int count = 0;
                    int nowNum = 0;
                    while (true) {
                        int numread = is.read(buf);
                        if (numread == -1)
                            break;
                        if (isStopThread) {
                            // 抛出NumberFormatException以中止下载
                            Integer.parseInt(err);
                        }
                        // everyNum is how many whole percent steps the download has gained since
                        // the last update. With 1024-byte reads and moleNum 2500, the third read
                        // brings count to 3072, so everyNum is 1 and nowNum becomes 1.
                        int everyNum = 0;
                        fos.write(buf, 0, numread);
                        count += numread;
                        if (count / moleNum > nowNum)
                            everyNum = count / moleNum - nowNum;
                        nowNum += everyNum;
                        // The second test holds only when everyNum is non-zero, so the bar moves
                        // only when a whole percent was gained and never past 100. Each step
                        // sleeps 100 ms, which adds up to about 10 seconds over a full download.
                        if (nowNum <= 100 && nowNum - everyNum != nowNum) {
                            processDialog.incrementProgressBy(everyNum);
                            sleep(100L);
                        }
                    }
                    is.close();
                    fos.flush();
                    fos.close();
                    // Only the obj string matters to the handler; what, arg1 and arg2 are always
                    // 1. "0" means the file is complete and starts the install through update().
                    handler.sendMessage(handler.obtainMessage(1, 1, 1, "0"));
                    return;
                }
                // Reached when the response status is not 200; nothing has been written to disk at
                // this point.
                handler.sendMessage(handler.obtainMessage(1, 1, 1, "100"));
            } catch (MalformedURLException e) {
                e.printStackTrace();
                handler.sendMessage(handler.obtainMessage(1, 1, 1, "100"));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                handler.sendMessage(handler.obtainMessage(1, 1, 1, "101"));
            } catch (IOException e) {
                e.printStackTrace();
                handler.sendMessage(handler.obtainMessage(1, 1, 1, "102"));
            } catch (NumberFormatException e) {
                e.printStackTrace();
                handler.sendMessage(handler.obtainMessage(1, 1, 1, "103"));
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closed on every path, also after a cancel or a read or write error.
                try {
                    if (is != null) is.close();
                    if (fos != null) fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (httpUrl != null) httpUrl.disconnect();
            }
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                // BUTTON1 is 取消. The stop request goes through the handler, which sets the flag
                // and closes the dialog on the UI thread.
                case DialogInterface.BUTTON1:
                    // 点击的是取消
                    handler.sendMessage(handler.obtainMessage(1, 1, 1, "1"));
                    break;
                // 后台 only hides the dialog. The thread keeps downloading, and its final message
                // still triggers the install.
                case DialogInterface.BUTTON2:
                    // 点击的是后台
                    if (processDialog != null)
                        processDialog.dismiss();
                    break;
                default:
                    break;
            }
        }
    }

}
