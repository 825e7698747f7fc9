/*
 * Collects a real name, an ID number and three photos, then sends them as one multipart upload.
 * Tapping an image slot records its position in index and offers camera or gallery.
 * onActivityResult resolves the chosen file into picturePath, save() replaces it with a downscaled
 * copy, and showImg() displays that copy, stores its path under the slot and reveals the next
 * slot's layout. Confirm checks the fields and that all three slots are filled, then
 * identification() shows a loading dialog and calls upload() with a Handler whose message what
 * value (0 for a response, 1 for a timeout) selects the feedback shown. index and picturePath are
 * shared between the dialog, the returned result and showImg, so a result is always stored under
 * the slot tapped last.
 */
package com.garrono.tssps.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.design.widget.BaseTransientBottomBar;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrono.tssps.R;
import com.garrono.tssps.bean.BackRespondBean;
import com.garrono.tssps.utils.Constant;
import com.garrono.tssps.utils.MultiUpload;
import com.garrono.tssps.utils.PictureUtil;
import com.garrono.tssps.utils.ProviderUtil;
import com.garrono.tssps.utils.PublicWay;
import com.garrono.tssps.utils.ShapeLoadingDialog;
import com.bumptech.glide.Glide;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;

public class FillinformationActivity extends BaseActivity implements View.OnClickListener {
    private static String[] PERMISSIONS_STORAGE = {
             Manifest.permission.READ_EXTERNAL_STORAGE,
             Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
     /**
      * Request codes passed to startActivityForResult and matched in onActivityResult to tell a
      * camera capture from a gallery pick.
      */
     public static final int CAMERA = 1001;
     public static final int PICTURE = 1002;
     /**
      * Path of the image being handled: set by createImageFile or the gallery lookup, then
      * switched by save() to the downscaled copy before showImg records it.
      */
     private String picturePath = "";
     Handler mHandler;
     /**
      * Positions in this list and in linearLayouts line up, and that position is the slot key used
      * by imageView_path and upload.
      */
     private List<ImageView> imageView_list= new ArrayList<>();
     private ShapeLoadingDialog shapeLoadingDialog;
     ImageView photo_imageview,idfrontal_imageview,idrear_imageview;
     LinearLayout one_linearlayout,two_linearlayout,three_linearlayout;
     private List<LinearLayout> linearLayouts= new ArrayList<>();
     /**
      * Slot position (0 to 2) to the path of that slot's downscaled image; picking a slot again
      * overwrites its entry, so the size reaches 3 only when every slot holds an image.
      */
     private HashMap<Integer,String> imageView_path = new HashMap<>();
    EditText name_edittext,idcode_edittext;
    Button confirm_button;
    /**
     * Slot last tapped, set in onClick and read by showImg when the picked image comes back.
     */
    private int index;
    /**
     * Accepts 15 digits, or 17 digits followed by a digit or uppercase X; a 17-digit string ending
     * in lowercase x fails, as does one with surrounding spaces, since the input is matched
     * untrimmed.
     */
    private String REGEX_ID_CARD = "(^\\d{15}$)|(^\\d{17}([0-9]|X)$)";
   private String cityName;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fillinfomation);
        PublicWay.activityList.add(this);
        name_edittext=findViewById(R.id.name_edittext);
        idcode_edittext=findViewById(R.id.idcode_edittext);
        confirm_button=findViewById(R.id.confirm_button);
        confirm_button.setOnClickListener(this);
        photo_imageview=findViewById(R.id.photo_imageview);
        idfrontal_imageview=findViewById(R.id.idfrontal_imageview);
        idrear_imageview=findViewById(R.id.idrear_imageview);
        one_linearlayout=findViewById(R.id.one_linearlayout);
        two_linearlayout=findViewById(R.id.two_linearlayout);
        three_linearlayout=findViewById(R.id.three_linearlayout);
        // The order added here fixes the slot numbers: photo is 0, front side 1, rear side 2.
        Collections.addAll(imageView_list,photo_imageview,idfrontal_imageview,idrear_imageview);
        Collections.addAll(linearLayouts,one_linearlayout,two_linearlayout,three_linearlayout);
        for (ImageView imageView : imageView_list) {
            imageView.setOnClickListener(this);
        }
        initToolbar();
        // Taken from the launching Intent and sent unchanged as the cityName upload field.
        cityName=getIntent().getStringExtra("cityName");
        Log.e("cityName",cityName);
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // mHandler exists only after confirm has started an upload; clearing its queue keeps a
        // late result from being handled after the activity is gone.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }
    private void initToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
       TextView toolbar_title = findViewById(R.id.toolbar_title);
        toolbar_title.setText("填写资料");
        toolbar.setBackgroundResource(R.color.toolbarcolor);
        setSupportActionBar(toolbar);
        // The up arrow arrives as android.R.id.home in onOptionsItemSelected, which just finishes.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.confirm_button:
                // Checks run in order (name not blank, ID pattern, all three photos); the first
                // failure shows a snackbar and returns, so no upload starts.
                if (name_edittext.getText().toString().trim().equals("")){
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_fillinfomation), "姓名不能为空", BaseTransientBottomBar.LENGTH_SHORT);
                    View view = snackbar.getView();
                    view.setBackgroundColor(ContextCompat.getColor(FillinformationActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                    return;
                }
                if (!idcode_edittext.getText().toString().matches(REGEX_ID_CARD)){
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_fillinfomation), "请填写正确的身份证号", BaseTransientBottomBar.LENGTH_SHORT);
                    View view = snackbar.getView();
                    view.setBackgroundColor(ContextCompat.getColor(FillinformationActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                    return;
                }
                // Counts distinct slots, not picks: choosing slot 0 three times still leaves a
                // size of 1.
                if (imageView_path.size() < 3){
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_fillinfomation), "请上传全部照片", BaseTransientBottomBar.LENGTH_SHORT);
                    View view = snackbar.getView();
                    view.setBackgroundColor(ContextCompat.getColor(FillinformationActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                    return;
                }
                identification();
                break;
            case R.id.photo_imageview:
            case R.id.idfrontal_imageview:
            case R.id.idrear_imageview:
                // indexOf maps the tapped view to its slot number, which showImg uses after the
                // picker returns.
                index=imageView_list.indexOf(v);
                taskPictureDialog();
                break;
        }
    }
     private void taskPictureDialog() {
        final String[] taskArray = new String[]{"拍照", "选择相册"};
        android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this, R.style.Theme_AppCompat_Light_Dialog_Alert_Self);
        // Choosing an item acts at once and dismisses the dialog, so tapping the preselected
        // camera item still launches the camera.
        builder.setSingleChoiceItems(taskArray, 0, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               if (which == 0) {
                    Intent photo = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    try {
                        File file = createImageFile();
                        // Up to API 23 a plain file Uri is handed to the camera; newer versions
                        // get a FileProvider content Uri, because exposing file Uris to other apps
                        // throws there.
                        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                            photo.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
                        } else {
                            Uri uri = FileProvider.getUriForFile(FillinformationActivity.this, ProviderUtil.getFileProviderName(FillinformationActivity.this), file);
                            photo.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                        }
                        startActivityForResult(photo, CAMERA);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                } else {
                    Intent picture = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(picture, PICTURE);
                }
                dialog.dismiss();
            }
        });
        builder.show();
    }
    /**
     * Names the file tssps_ plus a yyyyMMdd_HHmmss timestamp plus .jpg in the album directory and
     * records it in picturePath, which is the only link onActivityResult has to where the camera
     * wrote; two captures in the same second get the same name.
     */
    private File createImageFile() throws IOException {
        @SuppressLint("SimpleDateFormat")
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        String imageFileName = "tssps_" + timeStamp + ".jpg";
        File image = new File(PictureUtil.getAlbumDir(), imageFileName);
        picturePath = image.getAbsolutePath();
        return image;
    }
     @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful capture is registered with the gallery, downscaled and shown; a cancelled
        // one has its prepared file at picturePath deleted.
        if (requestCode == CAMERA){
            if (resultCode == Activity.RESULT_OK) {
                PictureUtil.galleryAddPic(FillinformationActivity.this, picturePath);
                save();
                showImg();
            } else {
                PictureUtil.deleteTempFile(picturePath);
            }
        }else if (requestCode == PICTURE) {
            try {
                // A cancelled pick or missing data returns without touching any slot.
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }
                if (data == null) {
                    return;
                }
                Uri uri = data.getData();
                if (uri != null) {
                    // save() and showImg work from a filesystem path, so the gallery content Uri
                    // is resolved to one first.
                    picturePath = getRealPathFromURI(uri);
                } else {
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_fillinfomation), "从相册获取图片失败", BaseTransientBottomBar.LENGTH_SHORT);
                    View view = snackbar.getView();
                    view.setBackgroundColor(ContextCompat.getColor(FillinformationActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                    return;
                }
                try {

                    save();
                    showImg();
                } catch (Exception e) {

                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Decodes a reduced bitmap through PictureUtil and writes it as JPEG at quality 100 beside the
     * original, prefixed with small_, then points picturePath at that copy; for example
     * tssps_A.jpg becomes small_tssps_A.jpg, and that copy is what gets shown and uploaded.
     */
    private void save() {
        // getRealPathFromURI can hand back a null path, in which case a prompt to choose again is
        // shown instead.
        if (picturePath != null) {
            try {
                File f = new File(picturePath);
                Bitmap bm = PictureUtil.getSmallBitmap(picturePath);
                File file = new File(PictureUtil.getAlbumDir(), "small_" + f.getName());
                picturePath = file.getAbsolutePath();
                FileOutputStream fos = new FileOutputStream(file);
                bm.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.close();
            } catch (Exception e) {
                e.printStackTrace();
                Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_fillinfomation), "图片压缩失败，请尝试开启相关权限", BaseTransientBottomBar.LENGTH_SHORT);
                View view = snackbar.getView();
                view.setBackgroundColor(ContextCompat.getColor(FillinformationActivity.this, R.color.snackbarcolor));
                snackbar.show();
            }
        } else {
            Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_fillinfomation), "请重新选择图片", BaseTransientBottomBar.LENGTH_SHORT);
            View view = snackbar.getView();
            view.setBackgroundColor(ContextCompat.getColor(FillinformationActivity.this, R.color.snackbarcolor));
            snackbar.show();
        }
    }
     private void showImg() {
         Glide.with(this).load("file://" + picturePath).into(imageView_list.get(index));
         imageView_path.put(index,picturePath);
         // Filling slot 0 or 1 reveals the next slot's layout; slot 2 is last, so the check keeps
         // index+1 inside the three-element list.
         if (index<2){
             linearLayouts.get(index+1).setVisibility(View.VISIBLE);
         }
     }
    /**
     * Reads the DATA column for the content Uri; any failure on the way, such as a null cursor or
     * a missing column, falls back to the Uri's own path component.
     */
    public String getRealPathFromURI(Uri contentUri) {
        String res = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            res = cursor.getString(column_index);
            cursor.close();
        } catch (Exception e) {
            res = contentUri.getPath();
        }
        return res;
    }
    /**
     * Builds the text fields and image files and reports through handler: what 0 carries the
     * response string, what 1 signals a connection timeout; progress updates are ignored.
     */
    public void upload(final Handler handler){
        MultiUpload.IUploadProgress iUploadProgress = new MultiUpload.IUploadProgress() {
            @Override
            public void uploadProgress(int percent) {
            }

            @Override
            public void connectTimeOut() {
                Message message = Message.obtain();
                message.what = 1;
                handler.sendMessage(message);
            }

            @Override
            public void uploadSuccess(String responseString) {
                Message message = Message.obtain();
                message.what = 0;
                message.obj = responseString;
                handler.sendMessage(message);
            }
        };
        List<BasicNameValuePair> texts = new ArrayList<>();
        // userId and phone come from the TUSOUSOU preferences, sent as empty strings when absent.
        texts.add(new BasicNameValuePair("userId", getSharedPreferences("TUSOUSOU",MODE_PRIVATE).getString("userId","")));
        texts.add(new BasicNameValuePair("phone", getSharedPreferences("TUSOUSOU",MODE_PRIVATE).getString("phone","")));
        texts.add(new BasicNameValuePair("realName", name_edittext.getText().toString()));
        Log.e("realName",name_edittext.getText().toString());
        texts.add(new BasicNameValuePair("idNumber", idcode_edittext.getText().toString()));
        texts.add(new BasicNameValuePair("cityName", cityName));
        HashMap<File, String> files = new HashMap<>();
        // Slot 0 is the bare-headed photo and slots 1 and 2 are the two ID card sides; confirm
        // comes here only once all three are filled. The map is keyed by File, and the value is
        // the form field name.
        files.put(new File(imageView_path.get(0)),"bareheadedPhoto");
        files.put(new File(imageView_path.get(1)),"idCardPic1");
        files.put(new File(imageView_path.get(2)),"idCardPic2");
        // Endpoint is the configured service base URL plus the attestation path.
        MultiUpload multiUpload = new MultiUpload(Constant.getServiceUrl() + "distribution/attestation"
        , iUploadProgress);
        multiUpload.upload(texts, files);
      }
    /**
     * 数据接口上传数据
     */
    @SuppressLint("HandlerLeak")
    public void identification(){
        // The dialog cannot be dismissed by touching outside; both handler branches close it.
        shapeLoadingDialog=new ShapeLoadingDialog(this);
        shapeLoadingDialog.setLoadingText("加载中");
        shapeLoadingDialog.setCanceledOnTouchOutside(false);
        shapeLoadingDialog.show();
        // Created on the thread running onClick, so handleMessage runs there even when MultiUpload
        // fires its callbacks from another thread.
        mHandler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // A response is parsed into BackRespondBean; code 0000 takes the success path and
                // finishes, any other code shows the server's msg, and a parse failure or missing
                // code lands in the catch and shows a failure message.
                if(msg.what==0){
                    shapeLoadingDialog.dismiss();
                    String result=msg.obj.toString();
                    Gson gson=new Gson();
                    try {
                        BackRespondBean backRespondBean=gson.fromJson(result,BackRespondBean.class);
                        if (backRespondBean.getCode().equals("0000")){
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_fillinfomation), "提交成功，等待审核", BaseTransientBottomBar.LENGTH_SHORT);
                            View view = snackbar.getView();
                            view.setBackgroundColor(ContextCompat.getColor(FillinformationActivity.this, R.color.snackbarcolor));
                            snackbar.show();
                            // Clearing the picked paths before finish means nothing from this
                            // submission stays on the instance.
                            picturePath="";
                            imageView_path.clear();
                            finish();
                        }else{
                            Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_fillinfomation), backRespondBean.getMsg(), BaseTransientBottomBar.LENGTH_SHORT);
                            View view = snackbar.getView();
                            view.setBackgroundColor(ContextCompat.getColor(FillinformationActivity.this, R.color.snackbarcolor));
                            snackbar.show();
                        }

                      }catch (Exception e){
                        e.printStackTrace();
                        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_fillinfomation), "提交失败", BaseTransientBottomBar.LENGTH_SHORT);
                        View view = snackbar.getView();
                        view.setBackgroundColor(ContextCompat.getColor(FillinformationActivity.this, R.color.snackbarcolor));
                        snackbar.show();
                    }
                }else{
                    // Any what other than 0, which upload sends only for a timeout, is reported as
                    // a failed submission.
                    shapeLoadingDialog.dismiss();
                    Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_fillinfomation), "提交失败", BaseTransientBottomBar.LENGTH_SHORT);
                    View view = snackbar.getView();
                     view.setBackgroundColor(ContextCompat.getColor(FillinformationActivity.this, R.color.snackbarcolor));
                    snackbar.show();
                }
            }
        };
       // The handler is stored in mHandler before the upload starts so onDestroy can drop its
       // pending messages.
       upload(mHandler);
    }
 }
