/*
 * Lets a parent edit one student's record: the screen is filled from a StudentInfo passed in the
 * intent, the photo can be replaced by a camera or gallery image followed by a square crop, and
 * the save button checks the form and sends it. Saving is a chain of callbacks: saveStudent runs
 * first, modifyStudent posts the signed and encoded fields on any result except "-1", and
 * uploadPhoto runs only if a crop set cropPicPath. The activity finishes with RESULT_OK at the end
 * of whichever step is last. The photo flow keeps originalPicUri, originalPicPath and cropPicUri
 * in fields across startActivityForResult round trips, so each must be set before its request is
 * launched.
 */
package com.evsatix.healthmonitor.patriarch.activity.student;

import android.Manifest;
import com.evsatix.healthmonitor.patriarch.global.ResultCode;
import com.evsatix.healthmonitor.patriarch.global.RequestUrl;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import okhttp3.Call;
import okhttp3.Response;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evsatix.healthmonitor.patriarch.R;
import com.evsatix.healthmonitor.patriarch.util.ApiClient;
import com.evsatix.healthmonitor.patriarch.util.ApiRequests;
import com.evsatix.healthmonitor.patriarch.util.IdCardUtil;
import com.evsatix.healthmonitor.patriarch.util.ImageLoader2;
import com.evsatix.healthmonitor.patriarch.util.Logger;
import com.evsatix.healthmonitor.patriarch.util.ParamSigner;
import com.evsatix.healthmonitor.patriarch.util.ResponseParser;
import com.evsatix.healthmonitor.patriarch.util.SharedPrefsUtil;
import com.evsatix.healthmonitor.patriarch.util.StringCipher;
import com.evsatix.healthmonitor.patriarch.util.ToastUtil;
import com.evsatix.healthmonitor.patriarch.util.UriUtil;
import com.evsatix.healthmonitor.patriarch.activity.personal.LoginActivity;
import com.evsatix.healthmonitor.patriarch.base.BaseActivity;
import com.evsatix.healthmonitor.patriarch.bean.CommonBean;
import com.evsatix.healthmonitor.patriarch.bean.StudentInfo;
import com.evsatix.healthmonitor.patriarch.global.GlobalContants;
import com.evsatix.healthmonitor.patriarch.view.SelectPicPopupWindow;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * 学生信息修改界面
 */

public class StuUpdateActivity extends BaseActivity implements View.OnClickListener{
    private LinearLayout rootLayout;
    private ImageView photoView;
    private TextView nameView;
    private TextView genderView;
    private TextView classView;
    private TextView birthdayView;
    private EditText idCardEdit;
    private TextView saveButton;
    /**
     * Created anew on each tap of the photo; the popup listener reads this field to dismiss it, so
     * it is always assigned before that listener can run.
     */
    private SelectPicPopupWindow picPopup;
    /**
     * Only cropPicPath starts as an empty string; modifyStudent treats empty as "no new photo" and
     * skips the upload. The other fields start as null and are filled by submitForm.
     */
    private String studentName, gender, birthday, idCard,cropPicPath = "";
    private SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd");
    private StudentInfo student;
    /**
     * Other students passed in by the caller, used only for the duplicate check in submitForm; it
     * may be null, and that check guards against this.
     */
    private List<StudentInfo> studentList;
    private Uri originalPicUri,cropPicUri;
    private String originalPicPath;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_complete_information);
        titleText.setText("信息修改");
        // Both extras come from the launching screen. initViews dereferences student without a
        // null check, so the "StudentInfo" extra must be present.
        student = (StudentInfo) getIntent().getSerializableExtra("StudentInfo");
        studentList = (List<StudentInfo>) getIntent().getSerializableExtra("List<StudentInfo>");
        initViews();
    }

    @Override
    public void onClick(View v) {
        // The photo view opens the camera/gallery popup anchored at the bottom of the root layout;
        // the save label runs validation and the save chain.
        switch (v.getId()) {
            case R.id.im_s_uphoto:
                picPopup = new SelectPicPopupWindow(this, popupClickListener);
                picPopup.showAtLocation((View) this.findViewById(R.id.rll_m_autoupdate), Gravity.BOTTOM | Gravity.CENTER, 0, 0);
                break;
            case R.id.tx_m_complete_Interaction:
                submitForm();
                break;
        }
    }

    /**
     * 拍照或选择图片弹窗中按钮的监听器
     */
    private View.OnClickListener popupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The popup is closed before either choice, so it is not left over the camera or
            // gallery screen.
            picPopup.dismiss();

            switch (v.getId()) {
                case R.id.btn_pick_photo:
                    // ACTION_PICK on the external images collection returns a content Uri in
                    // onActivityResult under REQUEST_OPEN_GALLERY.
                    Intent intent = new Intent(Intent.ACTION_PICK,null);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(intent, GlobalContants.REQUEST_OPEN_GALLERY);
                    break;
                case R.id.btn_take_photo:
                    // From API 23 the camera permission must be granted at run time. If it is
                    // missing, the request uses code 321, and onRequestPermissionsResult either
                    // continues to takePhoto or shows the settings dialog.
                    if (Build.VERSION.SDK_INT >= 23) {
                        int cameraPermission = ContextCompat.checkSelfPermission(StuUpdateActivity.this,Manifest.permission.CAMERA);
                        if(cameraPermission != PackageManager.PERMISSION_GRANTED){
                            ActivityCompat.requestPermissions(StuUpdateActivity.this,new String[]{Manifest.permission.CAMERA},321);
                        } else {
                            takePhoto();
                        }
                    } else {
                        takePhoto();
                    }
                    break;
            }

        }

    };
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The permission is read again with checkSelfPermission rather than from grantResults. A
        // denial leads to the dialog that sends the user to the app settings.
        if(requestCode == 321){
            if (Build.VERSION.SDK_INT >= 23) {
                int cameraPermission = ContextCompat.checkSelfPermission(StuUpdateActivity.this,Manifest.permission.CAMERA);
                if (cameraPermission == PackageManager.PERMISSION_GRANTED) { //选择了“始终允许”
                    takePhoto();
                } else {
                    showPermissionDialog();
                }
            }
        }
    }
    /**
     * If the target file cannot be created, the IOException is only printed and no camera intent
     * is started, so the tap has no visible effect.
     */
    private void takePhoto() {
        Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = null;
        try {
            file = createOriginalImageFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (file != null) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) { // 7.0
                originalPicUri = Uri.fromFile(file);
            } else {
                originalPicUri = FileProvider.getUriForFile(StuUpdateActivity.this, getPackageName() + ".fileProvider", file);
            }
            // Read and write grants let the camera app write into the Uri given as EXTRA_OUTPUT.
            intent1.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            intent1.putExtra(MediaStore.EXTRA_OUTPUT, originalPicUri);
            startActivityForResult(intent1, GlobalContants.REQUEST_OPEN_CAMERA);
        }
    }
    private void initViews() {
        rootLayout = (LinearLayout) findViewById(R.id.rll_m_autoupdate);
        photoView = (ImageView) findViewById(R.id.im_s_uphoto);
        nameView = (TextView) findViewById(R.id.stu_name);
        genderView = (TextView) findViewById(R.id.tv_stu_sex);
        classView = (TextView) findViewById(R.id.stu_class);
        birthdayView = (TextView) findViewById(R.id.tv_su_birthday);
        idCardEdit = (EditText) findViewById(R.id.et_iden_num);
        saveButton = (TextView) findViewById(R.id.tx_m_complete_Interaction);
        photoView.setOnClickListener(this);
        saveButton.setOnClickListener(this);

        nameView.setText(student.getName());
        classView.setText(student.getGradeName()  + student.getClassName() + "班");

        // The stored id number is kept in scrambled form, so it is unscrambled for display. The
        // cursor is then moved to the end for editing.
        idCardEdit.setText(ParamSigner.unscrambleIdNumber(student.getIdNumber()));
        idCardEdit.setSelection(idCardEdit.getText().length());

        try {
            // The birthday is expected as "yyyy-MM-dd". For example, "2010-05-03" splits into
            // three parts and shows as "2010年05月03日". Any other shape (null, or fewer parts) drops
            // into the catch and leaves the field blank.
            String date[] = student.getBirthday().split("-");
            birthdayView.setText(date[0] + "年" + date[1] + "月" + date[2] + "日");
        } catch (Exception e){
            birthdayView.setText("");
        }

        //1为男，2为女
        gender =  (student.getSex().equals("1") ? "男" : "女");
        genderView.setText(gender);
        // The image loader is called only when a photo URL exists, so the layout's default image
        // stays for students without one.
        if (!TextUtils.isEmpty(student.getPhotoUrl()))
            ImageLoader2.displayImage(student.getPhotoUrl(), photoView);
    }

    /**
     * 提交
     */
    private void submitForm() {
        studentName = nameView.getText().toString().trim();
        if (TextUtils.isEmpty(studentName)) {
            ToastUtil.showToast(this, "请输入姓名");
            return;
        }

        //1为男，2为女
        gender = genderView.getText().toString().trim().equals("男") ? "1" : "2";
        if (TextUtils.isEmpty(genderView.getText().toString().trim())) {
            ToastUtil.showToast(this, "请选择性别");
            return;
        }

        String birthTemp = "";
        birthTemp = birthdayView.getText().toString().trim();
        try {
            // This reverses the display format by character position. "2010年05月03日" gives
            // substrings 0-4, 5-7 and 8-10, which yield "2010-05-03". A shorter label such as
            // "选择日期" throws, and the empty catch leaves birthday at its previous value (null on
            // the first try), which the check below rejects.
            birthday = birthTemp.substring(0, 4) + "-" + birthTemp.substring(5, 7) + "-" + birthTemp.substring(8, 10);
        }catch (Exception e){

        }

        if (TextUtils.isEmpty(birthday) || birthday.equals("选择日期")) {
            ToastUtil.showToast(this, "请选择出生日期");
            return;
        }
        idCard = idCardEdit.getText().toString().trim();
        // The id number is optional. When present, it must be 15 or 18 characters, and it must
        // also pass IdCardUtil.isInvalid below.
        if (!TextUtils.isEmpty(idCard)) {
            if(idCard.length() != 15 && idCard.length() != 18)
            {
                ToastUtil.showToast(this, "身份证号位数必须是15或18位");
                return;
            }
        }
        if (!TextUtils.isEmpty(idCardEdit.getText().toString().trim())) {
            if (IdCardUtil.isInvalid(idCardEdit.getText().toString().trim())) {
                ToastUtil.showToast(this, "请输入正确的身份证");
                return;
            }
        }
        // When logged out, the login screen is opened and the save stops. The REQUEST_LOGIN result
        // falls into the default branch of onActivityResult, so the user must press save again.
        if (!GlobalContants.getLoginState(this)) {
            Intent intent1 = new Intent(this, LoginActivity.class);
            startActivityForResult(intent1,GlobalContants.REQUEST_LOGIN);
            return;
        }
        //判断学生信息是否存在 开始
        if(!student.getName().equals(studentName) && student.getSex().equals(gender) && student.getBirthday().equals(birthday)
                && student.getIdNumber().equals(idCard) && studentList != null && studentList.size() > 0){
            for(int i = 0; i < studentList.size(); i ++){
                StudentInfo info = studentList.get(i);
                if(info.getName().equals(studentName) && info.getSex().equals(gender) && info.getBirthday().equals(birthday)
                        && info.getIdNumber().equals(idCard) && info.getSchoolId().equals(student.getSchoolId()) && info.getGradeCode().equals(student.getGradeCode()) && info.getClassId().equals(student.getClassId())){
                    ToastUtil.showToast(StuUpdateActivity.this,"学生信息已存在");
                    return;
                }
            }
        }
        //判断学生信息是否存在 结束
        updateStudent(student.getSchoolId(), student.getSchoolCode(), student.getGradeCode(), student.getGradeName(), student.getClassId(), student.getClassName(), student.getStudentId());
    }

    private void showPermissionDialog(){
        // The dialog cannot be cancelled, so the user must choose between going to settings and
        // dismissing it.
        new android.support.v7.app.AlertDialog.Builder(this).setTitle("权限申请").setMessage("在设置-应用-镇江学生健康-权限中开启相机权限，以正常使用拍照等功能").setPositiveButton("去设置", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                openAppSettings();
            }
        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        }).setCancelable(false).show();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case GlobalContants.REQUEST_OPEN_GALLERY: {
                // Both a cancel and a missing intent are ignored, because the picked image Uri
                // comes only from data.
                if (resultCode != RESULT_CANCELED && data != null) {
                    Uri uri = data.getData();
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) { // 7.0
                        cropPhoto(uri);
                    } else {
                        // 把文件地址转换成Uri格式
                        String file = UriUtil.getPath(this, uri);
                        Uri uri2 = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", new File(file));
                        cropPhoto(uri2);
                    }
                }
                return;
            }
            case GlobalContants.REQUEST_OPEN_CAMERA:
                if (resultCode != RESULT_CANCELED) {
                    // The camera has already written to originalPicPath. The file is sent to the
                    // media scanner and then cropped from the same Uri that was given to the
                    // camera.
                    scanFile(originalPicPath);
                    cropPhoto(originalPicUri);
                }
                return;
            case GlobalContants.REQUEST_CROP_PHOTO:
                if (resultCode != RESULT_CANCELED) {
                    cropPicPath = cropPicUri.getPath();
                    scanFile(cropPicPath);
                    // The grants given in the crop intent are withdrawn once its output has been
                    // received.
                    revokeUriPermission(cropPicUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    ImageLoader.getInstance().displayImage("file://" + cropPicPath,photoView);
                    Logger.log("imgPathCrop:"+cropPicPath);
                }
                break;
            default:

                break;
        }
    }
    /**
     * 修改学生
     */
    private void updateStudent(String schoolId,String schoolCode,String gradeCode,String gradeName,String
            classId,String className,String studentId) {
        // This is the first step of the save chain. A literal "-1" result means failure; any other
        // result goes on to modifyStudent with the record's own id.
        ApiRequests.saveStudent(schoolId, classId, schoolCode, studentName, gender, birthday,idCard
                ,studentId, gradeCode, className, StuUpdateActivity.this, new ApiClient.ApiCallback() {
                    @Override
                    public void onSuccess(String result) {
                        if(result.equals("-1")){
                            ToastUtil.showToast(StuUpdateActivity.this, "修改学生失败");
                        }else{
                            //成功
                            modifyStudent(student.getId(), studentName, gender, birthday, idCard);
                        }
                    }
                    @Override
                    public void onFailure(Call call, Response response,
                                          Exception e) {
                        // Connection and timeout errors get their own messages, and any other
                        // exception shows the generic failure text.
                        if (e instanceof ConnectException) {
                            ToastUtil.showNetworkError(StuUpdateActivity.this);

                        } else if (e instanceof SocketTimeoutException) {
                            ToastUtil.showTimeout(StuUpdateActivity.this);
                        } else {
                            ToastUtil.showToast(StuUpdateActivity.this, "修改学生失败");
                        }
                    }
                });

    }
    private void modifyStudent(String studentId, String studentName, String gender, String birthday, String idCard) {
        String appId = SharedPrefsUtil.getStringPref(this, "appid", "");
        String jwt = SharedPrefsUtil.getStringPref(this, "jwt", "");
        String customerId = SharedPrefsUtil.getStringPref(this, "customer_id", "");
        // RT is the current time in milliseconds as a string, and it is included in both the sent
        // fields and the signed fields.
        String rt = "" + System.currentTimeMillis();
        // The id number is scrambled only when present, which is the same form that initViews
        // unscrambles. Name and birthday are Base64-encoded before they are sent.
        if (!TextUtils.isEmpty(idCard))
            idCard = ParamSigner.scrambleIdNumber(idCard);

        studentName = StringCipher.encodeBase64(studentName);
        birthday = StringCipher.encodeBase64(birthday);
        // Keys and values pair by index, so the two arrays must stay the same length and in the
        // same order. The signed set is a subset in its own order, and it must match its values
        // array in the same way.
        String params[] = new String[] {
                "appid", "jwt", "UI", "ni", "nn", "sx", "br", "ic", "RT"
        };
        String paramValues[] = new String[] {
                appId, jwt, customerId, studentId, studentName, gender, birthday, idCard, rt
        };
        String signParams[] = new String[] {
                "UI", "sx", "br", "ic", "ni", "RT"
        };
        String signParamValues[] = new String[] {
                customerId, gender, birthday, idCard, studentId, rt
        };
        ApiClient.postSimple(RequestUrl.MOD_STUDENTS_URL, params, paramValues, signParams, signParamValues, 2, StuUpdateActivity.this, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String result) {
                CommonBean commonBean = new ResponseParser<CommonBean>(CommonBean.class,
                        result).parseResult();
                // On success without a new crop the screen closes with RESULT_OK at once;
                // otherwise the photo upload is the last step and finishes the screen itself.
                if (commonBean.getCode() == ResultCode.SUCCESS) {
                    if (TextUtils.isEmpty(cropPicPath)){
                        StuUpdateActivity.this.setResult(RESULT_OK);
                        StuUpdateActivity.this.finish();
                    } else {
                        // 上传图片
                        uploadPhoto(student.getId(), cropPicPath);
                    }
                }else{
                    ToastUtil.showToast(StuUpdateActivity.this, "信息修改失败");
                }
            }
            @Override
            public void onFailure(Call call, Response response,
                                  Exception e) {
                // Only connection and timeout exceptions produce a message here.
                if (e instanceof ConnectException) {
                    ToastUtil.showNetworkError(StuUpdateActivity.this);

                }
                if (e instanceof SocketTimeoutException) {
                    ToastUtil.showTimeout(StuUpdateActivity.this);
                }
            }
        });
    }
    private void uploadPhoto(String studentId, String picPath) {
        String params[] = new String[] {
                "appid", "jwt", "PH", "UI", "RT"
        };
        String appId = SharedPrefsUtil.getStringPref(this, "appid", "");
        String jwt = SharedPrefsUtil.getStringPref(this, "jwt", "");
        String customerId = SharedPrefsUtil.getStringPref(this, "customer_id", "");
        String rt = "" + System.currentTimeMillis();
        // Values pair with the keys by index, so PH carries the customer id and UI carries the
        // student id. Unlike modifyStudent, the signed set here includes appid.
        String paramValues[] = new String[] {
                appId, jwt, customerId, studentId, rt
        };
        String signParams[] = new String[] {
                "appid", "PH", "UI", "RT"
        };
        String signParamValues[] = new String[] {
                appId, customerId, studentId, rt
        };
        // The single cropped file is sent as multipart form data along with the signed fields.
        String filePaths[] = new String[] {
                picPath
        };
        ApiClient.postMultipart(RequestUrl.UPDATE_STUDENT_PHOTOS_URL, params, paramValues, signParams, signParamValues, filePaths, 2, StuUpdateActivity.this, new ApiClient.ApiCallback() {
            @Override
            public void onSuccess(String result) {
                CommonBean commonBean = new ResponseParser<CommonBean>(CommonBean.class,
                        result).parseResult();
                // Only a SUCCESS code closes the screen; any other code leaves the user on the
                // form with no message.
                if (commonBean.getCode() == ResultCode.SUCCESS) {
                    StuUpdateActivity.this.setResult(RESULT_OK);
                    StuUpdateActivity.this.finish();
                }
            }
            @Override
            public void onFailure(Call call, Response response, Exception e) {
                if (e instanceof ConnectException) {
                    ToastUtil.showNetworkError(StuUpdateActivity.this);
                }
                if (e instanceof SocketTimeoutException) {
                    ToastUtil.showTimeout(StuUpdateActivity.this);
                }
            }
        });
    }
    private File createCropImageFile() throws IOException {
        // Files are named with a second-level timestamp. createTempFile also adds random
        // characters, so two shots taken in the same second still get distinct files.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "HomePic_" + timeStamp;
        // The app-specific external pictures directory gets a CropPicture subfolder, which is
        // created on first use.
        File storageDir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/CropPicture");
        if(!storageDir.exists()){
            storageDir.mkdirs();
        }
        File image = File.createTempFile(imageFileName,".jpg",storageDir);
        return image;
    }
    private File createOriginalImageFile() throws IOException {
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "HomePic_" + timeStamp;
        File storageDir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/OriPicture");
        if(!storageDir.exists()){
            storageDir.mkdirs();
        }
        File image = File.createTempFile(imageFileName,".jpg",storageDir);
        // The absolute path is recorded here because the camera result returns no path, and
        // onActivityResult needs it for the media scan.
        originalPicPath = image.getAbsolutePath();
        return image;
    }
    /**裁剪图片*/
    public void cropPhoto(Uri uri) {
        File file = null;
        try {
            file = createCropImageFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (file != null) {
            cropPicUri = Uri.fromFile(file);
            Intent intent = new Intent("com.android.camera.action.CROP");
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", true);
            // The 1:1 aspect ratio with a 300 by 300 output gives a square image. Because
            // return-data is false, the crop writes to EXTRA_OUTPUT instead of returning a bitmap
            // in the result intent.
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 300);
            intent.putExtra("outputY", 300);
            intent.putExtra("return-data", false);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cropPicUri);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, GlobalContants.REQUEST_CROP_PHOTO);    //做标记
        }
    }
    private void scanFile(String fileName){
        // 把文件插入到系统图库
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // Broadcasting the file Uri to the media scanner makes the new image visible in the system
        // gallery.
        Uri uri = Uri.fromFile(new File(fileName));
        intent.setData(uri);
        sendBroadcast(intent);
    }
    private void openAppSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // This opens this app's details page in system settings, where the camera permission can
        // be turned on.
        intent.setData(Uri.fromParts("package",getPackageName(),null));
        startActivityForResult(intent,123);
        // The screen closes right after settings open, so any result for request code 123 is never
        // handled here.
        finish();
    }
}
