package com.garrono.tssps.activity;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.garrono.tssps.R;
import com.garrono.tssps.adapter.VehicleTypeAdapter;
import com.garrono.tssps.bean.BackAllToolsBean;
import com.garrono.tssps.bean.BackRespondBean;
import com.garrono.tssps.bean.GoUserIdBean;
import com.garrono.tssps.utils.CommonUtil;
import com.garrono.tssps.utils.Constant;
import com.garrono.tssps.utils.MultiUpload;
import com.garrono.tssps.utils.ShapeLoadingDialog;
import com.garrono.tssps.utils.Single;
import com.garrono.tssps.view.SlideFromBottomPopup;
import com.garrono.tssps.view.VehicleUploadPicView;
import com.google.gson.Gson;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.http.HttpCallBack;
import org.kymjs.kjframe.http.HttpParams;

/**
 * 添加交通工具页：选择交通工具种类，上传对应的证件照片，提交审核
 */

public class VehicleAddedActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
    private static final String TAG = "VehicleAddedActivity";
    private static String[] PERMISSIONS_STORAGE = {                         //读写与相机权限
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
    };
    private static final int REQ_TAKE_PHOTO = 444;                //拍照intent请求码
    private static final int REQ_GALLERY = 555;                   //从相册获取图片的请求码

    //1、驾驶证正面 2、驾驶证反面 3、行驶证 4、手持车辆正面
    private static final int INDEX_DRIVER_PERSON = 1;
    private static final int INDEX_DRIVER_BACK = 2;
    private static final int INDEX_DRIVER_ROAD = 3;
    private static final int INDEX_PERSON_CAR = 4;
    //当前选择的图片位置
    public int index = 0;
    public String mCurrentPhotoPath;
    public String mPathDriverPerson;
    public String mPathDriverBack;
    public String mPathDriverRoad;
    public String mPathPersonCar;
    //修改完图片的地址
    private String newPath;

    private GridView gv_vehicle_type;
    private LinearLayout ll_license_root;
    private LinearLayout ll_license_car;
    private LinearLayout ll_license_motor;
    private VehicleUploadPicView pic_vehicle_driver_person;
    private VehicleUploadPicView pic_vehicle_driver_back;
    private VehicleUploadPicView pic_vehicle_driver_road;
    private VehicleUploadPicView pic_vehicle_person_car;
    private Button bt_submit;

    private VehicleTypeAdapter vehicleTypeAdapter;
    private List<BackAllToolsBean.UserToolsBean> toolsList;       //所有交通工具种类
    private BackAllToolsBean.UserToolsBean selectedTools;         //当前选择的交通工具种类
    private ShapeLoadingDialog shapeLoadingDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vehicle_added);
        initToolbar();
        initView();
        getAllTools();
    }

    private void initView() {
        gv_vehicle_type = (GridView) findViewById(R.id.gv_vehicle_type);
        ll_license_root = (LinearLayout) findViewById(R.id.ll_license_root);
        ll_license_car = (LinearLayout) findViewById(R.id.ll_license_car);
        ll_license_motor = (LinearLayout) findViewById(R.id.ll_license_motor);
        pic_vehicle_driver_person = (VehicleUploadPicView) findViewById(R.id.pic_vehicle_driver_person);
        pic_vehicle_driver_back = (VehicleUploadPicView) findViewById(R.id.pic_vehicle_driver_back);
        pic_vehicle_driver_road = (VehicleUploadPicView) findViewById(R.id.pic_vehicle_driver_road);
        pic_vehicle_person_car = (VehicleUploadPicView) findViewById(R.id.pic_vehicle_person_car);
        bt_submit = (Button) findViewById(R.id.bt_submit);

        pic_vehicle_driver_person.setOnClickListener(this);
        pic_vehicle_driver_back.setOnClickListener(this);
        pic_vehicle_driver_road.setOnClickListener(this);
        pic_vehicle_person_car.setOnClickListener(this);
        bt_submit.setOnClickListener(this);

        vehicleTypeAdapter = new VehicleTypeAdapter(toolsList, this);
        gv_vehicle_type.setAdapter(vehicleTypeAdapter);
        gv_vehicle_type.setOnItemClickListener(this);
    }

    private void initToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        TextView toolbar_title = (TextView) findViewById(R.id.toolbar_title);
        toolbar_title.setText("添加交通工具");
        toolbar.setBackgroundResource(R.color.toolbarcolor);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        boolean retValue = true;
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        } else {
            retValue = super.onOptionsItemSelected(item);
        }
        return retValue;
    }

    /**
     * 获取所有交通工具种类
     */
    private void getAllTools() {
        shapeLoadingDialog = new ShapeLoadingDialog(this);
        shapeLoadingDialog.setLoadingText("加载中");
        shapeLoadingDialog.setCanceledOnTouchOutside(false);
        shapeLoadingDialog.show();
        HttpParams httpParams = new HttpParams();
        GoUserIdBean goUserIdBean = new GoUserIdBean();
        SharedPreferences mShareds = getSharedPreferences("TUSOUSOU", Activity.MODE_PRIVATE);
        final Gson gson = new Gson();
        goUserIdBean.setUserId(mShareds.getString("userId", ""));
        httpParams.put("appkey", Constant.getAppKey());
        httpParams.put("userId", mShareds.getString("userId", ""));
        httpParams.put("accessToken", mShareds.getString("accessToken", ""));
        httpParams.put("params", gson.toJson(goUserIdBean));

        Single.getInstance().post(Constant.getServiceUrl() + "distools/getAllTools", httpParams, new HttpCallBack() {
            @Override
            public void onSuccess(String t) {
                super.onSuccess(t);
                shapeLoadingDialog.dismiss();
                try {
                    String decodeString = URLDecoder.decode(t.replaceAll("%(?![0-9a-fA-F]{2})", "%25"), "utf-8");
                    BackRespondBean backRespondBean = gson.fromJson(decodeString, BackRespondBean.class);
                    if ("0000".equals(backRespondBean.getCode())) {
                        JSONObject jsonObject = new JSONObject(decodeString);
                        BackAllToolsBean backAllToolsBean = gson.fromJson(jsonObject.getString("data"), BackAllToolsBean.class);
                        toolsList = backAllToolsBean.getList();
                        vehicleTypeAdapter.setData(toolsList);
                        vehicleTypeAdapter.notifyDataSetChanged();
                    } else {
                        showSnackbar(backRespondBean.getMsg());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    showSnackbar("请检查您的网络连接！");
                }
            }

            @Override
            public void onFailure(int errorNo, String strMsg) {
                super.onFailure(errorNo, strMsg);
                shapeLoadingDialog.dismiss();
                showSnackbar("网络连接失败，请稍后再试");
            }
        });
    }

    private void showSnackbar(String msg) {
        Snackbar snackbar = Snackbar.make(findViewById(R.id.activity_vehicle_added), msg, Snackbar.LENGTH_SHORT);
        View snackbarView = snackbar.getView();
        snackbarView.setBackgroundColor(ContextCompat.getColor(this, R.color.snackbarcolor));
        snackbar.show();
    }

    /**
     * 选择交通工具种类：摩托车/助力车(disMoneyId 1)只需手持车辆照片，其他还需驾驶证和行驶证
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        selectedTools = toolsList.get(position);
        vehicleTypeAdapter.setSelectedPosition(position);
        ll_license_root.setVisibility(View.VISIBLE);
        ll_license_motor.setVisibility(View.VISIBLE);
        ll_license_car.setVisibility("1".equals(selectedTools.getDisMoneyId()) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pic_vehicle_driver_person:       //记录当前选择的图片位置，供onActivityResult展示和上传用
                index = INDEX_DRIVER_PERSON;
                choosePicPop();
                break;
            case R.id.pic_vehicle_driver_back:
                index = INDEX_DRIVER_BACK;
                choosePicPop();
                break;
            case R.id.pic_vehicle_driver_road:
                index = INDEX_DRIVER_ROAD;
                choosePicPop();
                break;
            case R.id.pic_vehicle_person_car:
                index = INDEX_PERSON_CAR;
                choosePicPop();
                break;
            case R.id.bt_submit:
                uploadPic();
                break;
        }
    }

    /**
     * 选择照片 弹窗(拍照或相册)
     */
    private void choosePicPop() {
        final SlideFromBottomPopup popupWindow = new SlideFromBottomPopup(this);
        popupWindow.setOnClickCallback(new SlideFromBottomPopup.onClickCallback() {
            @Override
            public void onCameraClick() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                        && (ActivityCompat.checkSelfPermission(VehicleAddedActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                        || ActivityCompat.checkSelfPermission(VehicleAddedActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED)) {
                    ActivityCompat.requestPermissions(VehicleAddedActivity.this, PERMISSIONS_STORAGE, 1);
                } else {
                    getPicFromCamera(); //相机
                }
                popupWindow.dismiss();
            }

            @Override
            public void onGalleryClick() {
                getPicFromGallery();//相册
                popupWindow.dismiss();
            }
        });
        popupWindow.showPopupWindow();
    }

    /**
     * 从相册获取图片
     */
    private void getPicFromGallery() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ActivityCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, PERMISSIONS_STORAGE, 1);
            showSnackbar("点击允许或在设置中手动开启读写权限");
        } else {
            Intent choose = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            startActivityForResult(choose, REQ_GALLERY);
        }
    }

    /**
     * 从相机获取图片
     */
    private void getPicFromCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);         //拍照
        if (takePictureIntent.resolveActivity(getPackageManager()) != null) {
            File photoFile = null;
            try {
                photoFile = createImageFile();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
            if (photoFile != null) {
                Uri photoURI = FileProvider.getUriForFile(this, "com.garrono.tssps.provider", photoFile);
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                startActivityForResult(takePictureIntent, REQ_TAKE_PHOTO);
            }
        }
    }

    /**
     * 相机、相册返回结果处理
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQ_GALLERY) {                   //相册选择
            Uri uri = data == null ? null : data.getData();
            if (uri == null) {
                Toast.makeText(this, "从相册获取图片失败", Toast.LENGTH_SHORT).show();
                return;
            }
            mCurrentPhotoPath = getRealPathFromURI(uri);
        }
        if (requestCode == REQ_TAKE_PHOTO || requestCode == REQ_GALLERY) {
            try {
                showImage();
                setPathToEveryPic(newPath);             //设置到路径变量
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 作用：展示图片，放置到对应的位置
     */
    public void showImage() {
        newPath = CommonUtil.amendRotatePhoto(mCurrentPhotoPath, this);
        Bitmap bitmap = BitmapFactory.decodeFile(newPath, new BitmapFactory.Options());
        VehicleUploadPicView picView = null;
        switch (index) {
            case INDEX_DRIVER_PERSON:
                picView = pic_vehicle_driver_person;
                break;
            case INDEX_DRIVER_BACK:
                picView = pic_vehicle_driver_back;
                break;
            case INDEX_DRIVER_ROAD:
                picView = pic_vehicle_driver_road;
                break;
            case INDEX_PERSON_CAR:
                picView = pic_vehicle_person_car;
                break;
        }
        if (picView != null) {
            picView.setRealPicVisible(true);
            picView.getRealImageView().setImageBitmap(bitmap);
        }
    }

    /**
     * 作用：从相册获取图片时，得到返回的地址
     */
    public String getRealPathFromURI(Uri contentUri) {
        String res = null;
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = getContentResolver().query(contentUri, proj, null, null, null);
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            res = cursor.getString(column_index);
        } catch (Exception e) {
            res = contentUri.getPath();
        } finally {
            if (cursor != null) cursor.close();
        }
        return res;
    }

    /**
     * 作用：设置路径到对应的图片路径
     */
    private void setPathToEveryPic(String currentPhotoPath) {
        switch (index) {
            case INDEX_DRIVER_PERSON:
                mPathDriverPerson = currentPhotoPath;
                break;
            case INDEX_DRIVER_BACK:
                mPathDriverBack = currentPhotoPath;
                break;
            case INDEX_DRIVER_ROAD:
                mPathDriverRoad = currentPhotoPath;
                break;
            case INDEX_PERSON_CAR:
                mPathPersonCar = currentPhotoPath;         //手持车辆照片路径
                break;
        }
    }

    /**
     * 创建拍照保存的图片文件
     */
    private File createImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
        String imageFileName = "JPEG_" + timeStamp + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        File image = File.createTempFile(imageFileName, ".png", storageDir);
        mCurrentPhotoPath = image.getAbsolutePath();
        return image;
    }

    /**
     * 上传图片
     * path: /api/rest/1.0/distools/addTools
     * 参数：userId、toolsId(交通工具种类id)；摩托车/助力车只传手持车辆照片，其他传全部四张
     */
    public void uploadPic() {
        if (selectedTools == null) {
            Toast.makeText(this, "请选择交通工具", Toast.LENGTH_SHORT).show();
            return;
        }
        boolean motor = "1".equals(selectedTools.getDisMoneyId());
        if (TextUtils.isEmpty(mPathPersonCar) || !motor && (TextUtils.isEmpty(mPathDriverPerson)
                || TextUtils.isEmpty(mPathDriverBack) || TextUtils.isEmpty(mPathDriverRoad))) {
            Toast.makeText(this, "请上传全部照片", Toast.LENGTH_SHORT).show();
            return;
        }
        List<BasicNameValuePair> valuePairList = new ArrayList<>();
        valuePairList.add(new BasicNameValuePair("userId", getSharedPreferences("TUSOUSOU", MODE_PRIVATE).getString("userId", "")));
        valuePairList.add(new BasicNameValuePair("toolsId", selectedTools.getId()));
        HashMap<File, String> fileMap = new HashMap<>();
        fileMap.put(new File(mPathPersonCar), "userCarPic");
        if (!motor) {
            fileMap.put(new File(mPathDriverPerson), "drivLicencePic1");
            fileMap.put(new File(mPathDriverBack), "drivLicencePic2");
            fileMap.put(new File(mPathDriverRoad), "traveLicencePic");
        }

        shapeLoadingDialog = new ShapeLoadingDialog(this);
        shapeLoadingDialog.setLoadingText("上传中，请稍候");
        shapeLoadingDialog.setCanceledOnTouchOutside(false);
        shapeLoadingDialog.show();
        MultiUpload multiUpload = new MultiUpload(Constant.getServiceUrl() + "distools/addTools", new MultiUpload.IUploadProgress() {
            @Override
            public void uploadProgress(int percent) {
            }

            @Override
            public void uploadSuccess(String responseString) {
                shapeLoadingDialog.dismiss();
                Log.e(TAG, "返回数据: " + responseString);
                if (!TextUtils.isEmpty(responseString)) {
                    try {
                        JSONObject jsonObject = new JSONObject(responseString);
                        Toast.makeText(VehicleAddedActivity.this, jsonObject.optString("msg"), Toast.LENGTH_SHORT).show();
                        //code == 0000 是添加成功：发送添加成功广播，返回列表
                        if ("0000".equals(jsonObject.optString("code"))) {
                            sendBroadcast(new Intent(VehicleManageActivity.BROADCAST_VEHICLE_ADD_OR_MODIFY_OK));
                            finish();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void connectTimeOut() {
                shapeLoadingDialog.dismiss();
                Toast.makeText(VehicleAddedActivity.this, "请检查网络", Toast.LENGTH_SHORT).show();
            }
        });
        multiUpload.upload(valuePairList, fileMap);
    }
}
