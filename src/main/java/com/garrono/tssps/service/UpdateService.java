/*
 * Checks a server for a newer app version each time the service is started and, if one is offered,
 * prompts the user, downloads the package and hands it to the system installer. upDate() posts the
 * current version code and then shows either an optional or a forced prompt. Accepting starts a
 * DownloadManager job, whose completion broadcast reaches install(). If DownloadManager throws,
 * ProcessThread streams the file itself and reports back through the handler. Both paths write to
 * the tssps folder under external storage, using the file name that getVersionCode() stores in
 * fileName, so getVersionCode() must run before either download.
 */
package com.garrono.tssps.service;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import com.garrono.tssps.R;
import com.garrono.tssps.activity.MainActivity;
import com.garrono.tssps.bean.BackRespondBean;
import com.garrono.tssps.bean.BackWebViewBean;
import com.garrono.tssps.bean.GoUpDateBean;
import com.garrono.tssps.utils.CommonUtil;
import com.garrono.tssps.utils.Constant;
import com.garrono.tssps.utils.ProviderUtil;
import com.garrono.tssps.utils.PublicWay;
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

/**
 * A started service with no binding, so every dialog and toast is shown through the static
 * MainActivity.mainActivity, which must exist while the update runs.
 */
public class UpdateService extends Service{

    /**
     * Worker for the fallback download, created in anotherDownload(); the handler sets its stop
     * flag when the user cancels.
     */
    private ProcessThread myThread;
    /**
     * Horizontal progress dialog of the fallback download, ranging 0 to 100; ProcessThread
     * advances it and the handler dismisses it on every message.
     */
    private ProgressDialog processDialog;
    /**
     * Created in anotherDownload() on the thread that calls it, so messages posted by
     * ProcessThread run install() and the toasts on that thread.
     */
    private Handler handler;

    /**
     * Package URL from the version check reply; it stays empty until upDate() gets a reply, and an
     * empty URL in the reply stops the service.
     */
    private String upDateUrl="";
    /**
     * Set by getVersionCode() to the running app's version name and used as the file name by both
     * download paths and by install().
     */
    private String fileName="";
    /**
     * Kept so it is registered once and can be unregistered in onDestroy().
     */
    private DownloadCompleteReceiver receiver;

    /**
     * Requested together, with request code 1, when write access is missing on Android 6 and
     * later.
     */
    private static String[] PERMISSIONS_STORAGE = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; the service is only started.
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //downLoadManager
        // Registered once while the service runs, however often it is started.
        if (receiver == null) {
            receiver = new DownloadCompleteReceiver();
            registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        }

        // Clears the folder both download paths write to, before the new check starts.
        CommonUtil.deleteDirectory(Environment.getExternalStorageDirectory() + "/tssps");

        // Each start sends a fresh version request; the rest of the flow runs from its callback.
        upDate();
        return super.onStartCommand(intent, flags, startId);
    }

    //下载管理器下载
    public void downLoadByManager(){
        // Callers catch any exception from here and fall back to anotherDownload(); the Request
        // constructor, for one, rejects URLs that are not http or https.
        DownloadManager downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(upDateUrl));
        //设置下载路径和文件名
        request.setDestinationInExternalPublicDir("tssps", fileName);
        request.setTitle("飕飕网递配送版");
        request.setDescription("飕飕网递配送版更新中...");
        request.setMimeType("application/com.garrono.tssps"); // 设置下载文件分类方式
        downloadManager.enqueue(request);
    }
    /**
     * Installs only a file at the expected path that passes isSignedLikeThisApp(); otherwise the
     * app is closed without installing.
     */
    private void install(){
        File apkFile = new File(Environment.getExternalStorageDirectory() + "/tssps/" + fileName);
        if (!apkFile.exists() || !isSignedLikeThisApp(apkFile)) {
            exit();
            return;
        }
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.N) {
            if (apkFile.exists()) {
                Uri apkUri = FileProvider.getUriForFile(this, ProviderUtil.getFileProviderName(this), apkFile);
                Intent install = new Intent(Intent.ACTION_VIEW);
                install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                install.setDataAndType(apkUri, "application/vnd.android.package-archive");
                startActivity(install);
            }
        }else {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
            startActivity(intent);
        }
        // Ends the process after handing off to the installer, which runs as its own app.
        exit();
    }

    //校验安装包与当前应用的包名和签名一致
    private boolean isSignedLikeThisApp(File apk) {
        // Returns true only when the archive parses, both sides have signatures, the package name
        // matches the running app and the two signature arrays are equal element by element in the
        // same order; any exception counts as a mismatch.
        try {
            PackageManager pm = getPackageManager();
            // Returns null when the file is not a readable package, which the next check turns
            // into false.
            PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
            PackageInfo current = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            if (archive == null || archive.signatures == null || archive.signatures.length == 0
                    || current.signatures == null || current.signatures.length == 0) {
                return false;
            }
            if (!getPackageName().equals(archive.packageName)) {
                return false;
            }
            return Arrays.equals(archive.signatures, current.signatures);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Registered in onStartCommand() for DownloadManager completion broadcasts.
     */
    class DownloadCompleteReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(
                    DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
                long downId = intent.getLongExtra(
                        DownloadManager.EXTRA_DOWNLOAD_ID, -1);
                // install() finds the file by its fixed path under tssps, not by the download id.
                install();

            }
        }

    }

    //停止服务调用此方法
    @Override
    public void onDestroy() {
        // Guard, since receiver is only set once onStartCommand() has run.
        if (receiver != null)
            unregisterReceiver(receiver);
        super.onDestroy();
    }

    //进度条下载
    @SuppressLint("HandlerLeak")
    public void anotherDownload(){
        // Maps the code in msg.obj, sent as a string, to an action: 0 installs, 1 stops the
        // worker, and 100 to 103 show a toast.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if (processDialog!=null){
                    processDialog.dismiss();
                }
                // obj must parse as an int; ProcessThread and its onClick send only "0", "1" and
                // "100" to "103".
                switch (Integer.parseInt(msg.obj.toString())) {
                    case 0://下载完成
                        install();
                        break;
                    case 1://中断下载
                        // The worker sees the flag at its next read and ends with the 103 message.
                        myThread.isStopThread=true;
                        break;
                    case 100://下载失败
                        Toast.makeText(MainActivity.mainActivity,"更新失败，请到官网下载最新版本！",Toast.LENGTH_SHORT).show();
                        break;
                    case 101://无法下载到本地
                        Toast.makeText(MainActivity.mainActivity, "无法下载最新版本到本地！", Toast.LENGTH_SHORT).show();
                        break;
                    case 102://文件读取失败
                        Toast.makeText(MainActivity.mainActivity, "文件读取失败，请稍后再试！", Toast.LENGTH_SHORT).show();
                        break;
                    case 103://取消更新
                        Toast.makeText(MainActivity.mainActivity, "取消更新！", Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        break;
                }
            }
        };
        myThread=new ProcessThread();
        // Shown over MainActivity.mainActivity, since a service has no window of its own.
        processDialog=new ProgressDialog(MainActivity.mainActivity);
        processDialog.setTitle("更新升级");
        processDialog.setMessage("正在下载最新版本，请稍后...");
        processDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        processDialog.setIndeterminate(false);
        processDialog.setCancelable(true);
        processDialog.setMax(100);
        processDialog.setProgress(0);
        // With these legacy setters, setButton sets the positive button and setButton2 the
        // negative one, both handled in ProcessThread.onClick.
        processDialog.setButton("取消",myThread);
        processDialog.setButton2("后台",myThread);
        processDialog.show();
        // Started after show() so the dialog exists before the first progress increments arrive.
        myThread.start();
    }

    //获取版本号
    private String getVersionCode(Context ctx) {
        // Returned if the package lookup fails.
        String currentVersionCode="1.0";
        PackageManager manager =ctx.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(ctx.getPackageName(), 0);
            // Side effect the download paths rely on: a version name of "2.3" makes the file
            // tssps/2.3.
            fileName=info.versionName;
            // The numeric versionCode, as a string, is what gets sent as versionId.
            currentVersionCode=String.valueOf(info.versionCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return currentVersionCode;
    }

    //更新
    private void upDate(){
        // TIMEOUT is a static field, so this sets it for the class, not only for httpConfig.
        HttpConfig.TIMEOUT = 20*1000;
        HttpConfig httpConfig=new HttpConfig();
        httpConfig.cacheTime=0;
        KJHttp kjHttp=new KJHttp(httpConfig);
        HttpParams params=new HttpParams();

        GoUpDateBean goUpDateBean=new GoUpDateBean();
        goUpDateBean.setPlatformType(1);
        goUpDateBean.setClientType(2);
        goUpDateBean.setVersionId(getVersionCode(getApplicationContext()));
        Gson gson=new Gson();
        // The request carries this bean as JSON in the params field, next to the app key.
        String jsonParams=gson.toJson(goUpDateBean);

        String url="/versionMonitor";

        params.put("appkey",Constant.getAppKey());
        params.put("params",jsonParams);
        kjHttp.post(Constant.getServiceUrl().concat(url), params, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                try {
                    // Escapes any % not followed by two hex digits so URLDecoder does not throw on
                    // it: "50%off" becomes "50%25off" and decodes back to "50%off", while "%41"
                    // still decodes to "A".
                    String json=URLDecoder.decode(t.replaceAll("%(?![0-9a-fA-F]{2})", "%25"),"utf-8");
                    BackRespondBean backRespondBean=gson.fromJson(json,BackRespondBean.class);
                    // Only code "0000" goes on; any other code, or an exception, leaves the
                    // service running without a prompt.
                    if (backRespondBean.getCode().equals("0000")) {
                        try {
                            JSONObject jsonObject = new JSONObject(json);
                            // The data field holds url and versionType, read into a
                            // BackWebViewBean.
                            BackWebViewBean backUpDateBean = gson.fromJson(jsonObject.getString("data"), BackWebViewBean.class);
                            upDateUrl = backUpDateBean.getUrl();
                            // An empty URL stops the service with no prompt.
                            if (upDateUrl.equals("")){
                                stopSelf();
                            }else {
                                if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
                                    // Without write permission this call only asks for it and
                                    // shows no prompt; the check runs again on the next start.
                                    if (ActivityCompat.checkSelfPermission(MainActivity.mainActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE)!= PackageManager.PERMISSION_GRANTED){
                                        ActivityCompat.requestPermissions(MainActivity.mainActivity,PERMISSIONS_STORAGE,1);
                                    }else {
                                        upDateUrl = backUpDateBean.getUrl();
                                        // versionType "1" gives the prompt that can be declined;
                                        // any other value, null included, gives the forced one.
                                        if ("1".equals(backUpDateBean.getVersionType())) {
                                            upDateDialog();
                                        } else {
                                            mustUpDateDialog();
                                        }
                                    }
                                }else {
                                    upDateUrl = backUpDateBean.getUrl();
                                    if ("1".equals(backUpDateBean.getVersionType())) {
                                        upDateDialog();
                                    } else {
                                        mustUpDateDialog();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
            }
        });
    }

    //更新提示
    private void upDateDialog(){
        // Optional prompt: 更新 downloads and 暂不更新 stops the service; it is not cancelable, so one
        // of the two must be chosen.
        AlertDialog.Builder alertDialog=new AlertDialog.Builder(MainActivity.mainActivity, R.style.Theme_AppCompat_Light_Dialog_Alert_Self);
        alertDialog.setTitle("提示");
        alertDialog.setMessage("发现新版本，是否更新？");
        alertDialog.setPositiveButton("更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
               dialogInterface.dismiss();

                try{
                   // If DownloadManager cannot take the request, the thread download with a
                   // progress dialog is used instead.
                   downLoadByManager();
               }catch (Exception e){
                   e.printStackTrace();
                   anotherDownload();
               }
            }
        });
        alertDialog.setNegativeButton("暂不更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                stopSelf();
            }
        });
        alertDialog.setCancelable(false);
        alertDialog.show();
    }
    /**
     * Forced prompt: the only choices are updating or 退出, which stops the service and ends the
     * app.
     */
    private void mustUpDateDialog(){
        AlertDialog.Builder alertDialog=new AlertDialog.Builder(MainActivity.mainActivity, R.style.Theme_AppCompat_Light_Dialog_Alert_Self);
        alertDialog.setTitle("提示");
        alertDialog.setMessage("发现新版本，是否更新？");
        alertDialog.setPositiveButton("更新", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                try{
                   downLoadByManager();
               }catch (Exception e){
                   e.printStackTrace();
                   anotherDownload();
               }

                // Shown after either download path starts; it cannot be cancelled and this class
                // keeps no reference to dismiss it, so it stays until the process ends.
                showStatusDialog();
            }
        });
        alertDialog.setNegativeButton("退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                stopSelf();

                // Ends the whole app after stopping the service.
                exit();
            }
        });
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    private void showStatusDialog(){
        ProgressDialog dialog=new ProgressDialog(MainActivity.mainActivity);
        dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        dialog.setTitle("");
        dialog.setMessage("下载中，请稍候");
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Finishes every non-null activity in PublicWay.activityList, then ends the process with
     * status 0, so nothing after a call to exit() runs.
     */
    private void exit(){
        for (int i = 0; i < PublicWay.activityList.size(); i++) {
            if (null != PublicWay.activityList.get(i)) {
                PublicWay.activityList.get(i).finish();
            }
        }
        System.exit(0);
    }

    /**
     * Fallback downloader: it streams upDateUrl to tssps/fileName, advances processDialog and
     * reports a string code through handler; it is also the listener for the progress dialog's
     * buttons.
     */
    public class ProcessThread extends Thread implements DialogInterface.OnClickListener{
        /**
         * Not a number, so parsing it throws NumberFormatException, which the catch below turns
         * into code 103.
         */
        public String err="强行停止线程";
        /**
         * Set by the handler on its thread and read before each write.
         */
        public boolean isStopThread=false;//停止线程

        @Override
        public void run() {
            HttpURLConnection httpUrl=null;
            InputStream is=null;
            FileOutputStream fos=null;
            try{
                URL url=new URL(upDateUrl);
                httpUrl=(HttpURLConnection)url.openConnection();
                // Is -1 when the server sends no length.
                int fileSize=httpUrl.getContentLength();
                // Any status other than 200 sends 100, a failed download.
                if(HttpURLConnection.HTTP_OK==httpUrl.getResponseCode()){
                    is=httpUrl.getInputStream();
                    File dir=new File(Environment.getExternalStorageDirectory()+"/tssps/");
                    if(!dir.exists()) {
                        dir.mkdir();
                    }
                    File file=new File(Environment.getExternalStorageDirectory()+"/tssps/"+fileName);//进行文件的创建
                    fos=new FileOutputStream(file);
                    // Avoids a division by zero; a length of -1 is kept, and the next line then
                    // gives molecules 1.
                    fileSize=fileSize==0?1:fileSize;
                    // Bytes per percent, at least 1: a 250000-byte file gives 2500.
                    int molecules=Math.max(fileSize/100, 1);//每百分之一对应的字节数
                    int nowNum=0;//当前进度
                    byte[]buf=new byte[1024];
                    int count=0;
                    int n=0;

                    while((n=is.read(buf))!=-1){
                        if (isStopThread){
                            //抛出NumberFormatException以中断下载
                            Integer.parseInt(err);
                        }
                        int everyNum=0;//每次增长进度条进度
                        fos.write(buf,0,n);
                        count+=n;

                        // With molecules 2500, after 6000 bytes 6000/2500 is 2, above nowNum 0, so
                        // everyNum is 2 and nowNum becomes 2.
                        if(count/molecules>nowNum) {
                            everyNum=count/molecules-nowNum;
                        }
                        nowNum+=everyNum;

                        // Moves the bar only when everyNum is non-zero and the total stays within
                        // 100, pausing 100 ms after each move.
                        if(nowNum<=100&&(nowNum-everyNum)!=nowNum){
                            processDialog.incrementProgressBy(everyNum);
                            sleep(100);
                        }
                    }
                    is.close();
                    fos.flush();
                    fos.close();
                    // Code 0 makes the handler install the file; what, arg1 and arg2 are all 1 and
                    // the handler does not read them.
                    handler.sendMessage(handler.obtainMessage(1,1,1,"0"));
                }else{
                    handler.sendMessage(handler.obtainMessage(1,1,1,"100"));
                }
            }catch (MalformedURLException e){
                e.printStackTrace();
                handler.sendMessage(handler.obtainMessage(1,1,1,"100"));
            }catch (FileNotFoundException e){
                // Caught before IOException, so a file that cannot be created gives 101 rather
                // than 102.
                e.printStackTrace();
                handler.sendMessage(handler.obtainMessage(1,1,1,"101"));
            }catch (IOException e){
                e.printStackTrace();
                handler.sendMessage(handler.obtainMessage(1,1,1,"102"));
            }catch (NumberFormatException e){
                e.printStackTrace();
                handler.sendMessage(handler.obtainMessage(1,1,1,"103"));
            }catch (Exception e){
                // Any other exception sends nothing, so the progress dialog stays up and no toast
                // appears.
                e.printStackTrace();
            }finally {
                // Closed on every path, also after a cancel or a read or write error.
                try{
                    if(is!=null) is.close();
                    if(fos!=null) fos.close();
                }catch (IOException e){
                    e.printStackTrace();
                }
                if(httpUrl!=null) httpUrl.disconnect();
            }
        }
        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            // The negative button (后台) only hides the dialog while the download goes on; the
            // positive one (取消) sends code 1 to stop it.
            switch (which) {
                case DialogInterface.BUTTON_NEGATIVE:
                    if (processDialog!=null){
                        processDialog.dismiss();
                    }
                    break;
                case DialogInterface.BUTTON_POSITIVE:
                    handler.sendMessage(handler.obtainMessage(1,1,1,"1"));
                    break;
                default:
                    break;
            }

        }
    }
}
