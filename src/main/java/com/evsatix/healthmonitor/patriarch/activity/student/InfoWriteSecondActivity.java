/*
 * Runs the second step of adding a student. It takes the school and class, the name, sex and grade
 * name from the launching intent, and lets the user pick a birthday, type an optional ID number
 * and set a photo. The photo is taken with the camera or picked from the gallery, then always
 * cropped. Request codes chain these steps through onActivityResult, and the fields cameraUri,
 * originalPath, cropUri and cropPath carry state between the launches. Submitting validates the
 * form, checks the passed-in student list for a duplicate, then makes two calls: saveStudent
 * returns a proId, and uploadStudent posts the encoded fields with the cropped photo. On success
 * it returns RESULT_OK.
 */
package com.evsatix.healthmonitor.patriarch.activity.student;

import android.Manifest;
import com.evsatix.healthmonitor.patriarch.global.ResultCode;
import com.evsatix.healthmonitor.patriarch.global.RequestUrl;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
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

import okhttp3.Response;
import okhttp3.Call;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evsatix.healthmonitor.patriarch.R;
import com.evsatix.healthmonitor.patriarch.util.ApiClient;
import com.evsatix.healthmonitor.patriarch.util.ApiRequests;
import com.evsatix.healthmonitor.patriarch.util.IdCardUtil;
import com.evsatix.healthmonitor.patriarch.util.Logger;
import com.evsatix.healthmonitor.patriarch.util.ParamSigner;
import com.evsatix.healthmonitor.patriarch.util.ResponseParser;
import com.evsatix.healthmonitor.patriarch.util.SharedPrefsUtil;
import com.evsatix.healthmonitor.patriarch.util.StringCipher;
import com.evsatix.healthmonitor.patriarch.util.ToastUtil;
import com.evsatix.healthmonitor.patriarch.util.UriUtil;
import com.evsatix.healthmonitor.patriarch.activity.personal.LoginActivity;
import com.evsatix.healthmonitor.patriarch.base.BaseActivity;
import com.evsatix.healthmonitor.patriarch.bean.ClassSchool;
import com.evsatix.healthmonitor.patriarch.bean.CommonBean;
import com.evsatix.healthmonitor.patriarch.bean.StudentInfo;
import com.evsatix.healthmonitor.patriarch.global.GlobalContants;
import com.evsatix.healthmonitor.patriarch.view.SelectPicPopupWindow;
import com.evsatix.healthmonitor.patriarch.view.datapicker.DatePickerDialog;
import com.evsatix.healthmonitor.patriarch.view.datapicker.DateUtil;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Handles clicks for the birthday field, the submit button and the photo itself; the popup's
 * buttons go to the separate popupClickListener instead.
 */
public class InfoWriteSecondActivity extends BaseActivity implements View.OnClickListener {
    private TextView birthdayView, submitView;
    private EditText idNumberInput;
    private ImageView photoView;

    private SelectPicPopupWindow popupWindow;
    private LinearLayout rootLayout;
    private Dialog datePickerDialog;

    /**
     * Only showDatePicker uses this, to format today's date as yyyy-MM-dd when it has no usable
     * date to start the picker from.
     */
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    private ClassSchool classSchool;
    private String invitation;
    private String studentName;
    private String sex;
    private String birthday;
    private String idNumber;
    private String gradeName;
    /**
     * Students that already exist, used only by the duplicate check in submitForm; null or empty
     * skips that check.
     */
    private List<StudentInfo> students;

    private Uri cameraUri;      // 相机原始图(裁剪前)
    private Uri cropUri;        // 裁剪后的图片路径
    private String originalPath; // 相机原始图地址
    /**
     * When no photo was chosen, this empty string is what uploadStudent gets as its file path.
     */
    private String cropPath = "";     // 裁剪后的图片地址(NOT NULL)

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_info_write_second);

        titleText.setText("信息填写");

        Intent intent = getIntent();
        classSchool = (ClassSchool) intent.getSerializableExtra("ClassSchool");
        invitation = intent.getStringExtra("invitation");
        studentName = intent.getStringExtra("name");
        sex = intent.getStringExtra("sex");
        gradeName = intent.getStringExtra("gradeName");

        // The cast is unchecked, and the literal key "List<StudentInfo>" must match the key the
        // sender used, or this stays null.
        students = (List<StudentInfo>) intent.getSerializableExtra("List<StudentInfo>");

        birthdayView = findViewById(R.id.birthday);
        submitView = findViewById(R.id.bt_submit);
        idNumberInput = findViewById(R.id.et_id_card);
        photoView = findViewById(R.id.civ_user_pic);
        rootLayout = findViewById(R.id.ll_info_write);

        birthdayView.setOnClickListener(this);
        submitView.setOnClickListener(this);
        photoView.setOnClickListener(this);
    }

    /**
     * Dismisses the popup before acting. Camera needs runtime CAMERA permission on API 23 and
     * above; the gallery needs none here.
     */
    private View.OnClickListener popupClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            popupWindow.dismiss();
            switch (v.getId()) {
                case R.id.btn_take_photo:
                    if (Build.VERSION.SDK_INT >= 23) {
                        if (ContextCompat.checkSelfPermission(InfoWriteSecondActivity.this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                            // The code 321 must match the check in onRequestPermissionsResult,
                            // which calls takePhoto once permission is granted.
                            ActivityCompat.requestPermissions(InfoWriteSecondActivity.this, new String[]{Manifest.permission.CAMERA}, 321);
                        } else {
                            takePhoto();
                        }
                    } else {
                        takePhoto();
                    }
                    break;
                case R.id.btn_pick_photo:
                    Intent photoPicker = new Intent(Intent.ACTION_PICK, null);
                    photoPicker.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(photoPicker, GlobalContants.REQUEST_OPEN_GALLERY);
                    break;
            }
        }
    };

    /**
     * Any result other than RESULT_CANCELED counts as success. Camera and gallery results both
     * lead to cropPhoto, and only the crop result updates cropPath and the preview.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 拍照
        if (requestCode == GlobalContants.REQUEST_OPEN_CAMERA) {
            if (resultCode != RESULT_CANCELED) {
                // originalPath and cameraUri were set by takePhoto just before it launched the
                // camera, so the shot lands in that file.
                scanMediaFile(originalPath);
                cropPhoto(cameraUri);
            }
        }
        // 从相册选择照片
        if (requestCode == GlobalContants.REQUEST_OPEN_GALLERY) {
            if (resultCode != RESULT_CANCELED) {
                if (data != null) {
                    Uri uri = data.getData();
                    //兼容7.0
                    if (Build.VERSION.SDK_INT >= 24) {
                        // From API 24 on, the picked uri is resolved to a file path and wrapped
                        // again as a FileProvider content uri. The authority packageName +
                        // ".fileProvider" must equal the one declared for the provider, or
                        // getUriForFile throws.
                        String filesDir = UriUtil.getPath(this, uri);
                        // 生成uri
                        Uri contentUri = FileProvider
                                .getUriForFile(this, getPackageName() + ".fileProvider",new File(filesDir));
                        cropPhoto(contentUri);

                    } else {
                        cropPhoto(uri);
                    }
                }
            }
        }
        // 裁剪之后获取图片信息
        if (requestCode == GlobalContants.REQUEST_CROP_PHOTO) {
            if (resultCode != RESULT_CANCELED) {
                cropPath = cropUri.getPath();
                scanMediaFile(cropPath);
                // Takes back the read and write grants that cropPhoto gave to the crop app with
                // its intent flags.
                revokeUriPermission(cropUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                        | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                ImageLoader.getInstance().displayImage("file://" + cropPath, photoView);
                Logger.log("imgPathCrop:" + cropPath);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Checks the permission state again instead of reading grantResults. If it is still not
        // granted, it shows the dialog that leads to app settings.
        if (requestCode == 321) {
            if (Build.VERSION.SDK_INT >= 23) {
                if (ContextCompat.checkSelfPermission(InfoWriteSecondActivity.this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    takePhoto();
                } else {
                    showPermissionDialog();
                }
            }
        }
    }

    /**
     * 创建一个用于存放裁剪图片的File
     */
    private File createCropFile() throws IOException {
        // The name is "HomePic_" plus a per-second timestamp. createTempFile adds its own random
        // digits, so two calls in the same second still get separate files in the app's external
        // Pictures/CropPicture directory.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "HomePic_" + timeStamp;
        String dirPath = getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/CropPicture";
        File doc = new File(dirPath);
        if (!doc.exists()) {
            // The directory is created only if missing. createTempFile throws IOException when the
            // directory does not exist, and cropPhoto then launches nothing.
            doc.mkdirs();
        }
        File storageDir = new File(dirPath);
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);

        return image;
    }

    /**
     * 创建一个用于存放拍照图片的File
     */
    private File createOriginalFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "HomePic_" + timeStamp;
        String dirPath = getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/OriPicture";
        File doc = new File(dirPath);
        if (!doc.exists()) {
            doc.mkdirs();
        }
        File storageDir = new File(dirPath);
        File image = File.createTempFile(imageFileName, ".jpg", storageDir);

        // Records the path as a side effect so onActivityResult can scan this exact file once the
        // camera returns.
        originalPath = image.getAbsolutePath();

        return image;
    }

    private void openAppSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.fromParts("package", getPackageName(), null));
        // Code 123 has no branch in onActivityResult. finish() closes this form right away, so the
        // user lands back on the previous screen after settings.
        startActivityForResult(intent, 123);
        finish();
    }

    private void takePhoto() {
        Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File file = null;
        try {
            file = createOriginalFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // When the file cannot be created, no camera is launched and the user gets no message.
        if (file != null) {
            if (Build.VERSION.SDK_INT < 24) {
                cameraUri = Uri.fromFile(file);
            } else {
                // 先生成uri
                cameraUri = FileProvider
                        .getUriForFile(this, getPackageName() + ".fileProvider", file);
            }
            // These grant flags let the camera app write the picture into this app's file through
            // cameraUri.
            camera.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            camera.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);
            startActivityForResult(camera, GlobalContants.REQUEST_OPEN_CAMERA);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.birthday:
                // The dialog is built once and then reused, so its first selection comes from the
                // field's text at the first tap only.
                if (datePickerDialog == null) {
                    showDatePicker(birthdayView);
                }
                datePickerDialog.show();
                break;
            case R.id.bt_submit:
                submitForm();
                break;
            case R.id.civ_user_pic:
                // 修改孩子头像
                popupWindow = new SelectPicPopupWindow(this, popupClickListener);
                popupWindow.showAtLocation(rootLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                break;
        }
    }

    private void submitForm() {
        String birthdayText = birthdayView.getText().toString().trim();
        try {
            // Turns the picker's text back into yyyy-MM-dd by fixed offsets, e.g. "2015年03月07日"
            // gives "2015", "03" and "07", so "2015-03-07". Text shorter than 10 characters makes
            // substring throw, and birthday keeps its earlier value, which is null the first time.
            birthday = birthdayText.substring(0, 4) + "-" + birthdayText.substring(5, 7) + "-" + birthdayText.substring(8, 10);
        } catch (Exception e) {
            // 日期格式不对时保留原值
        }
        // Catches both a birthday that was never parsed and the placeholder text.
        if (TextUtils.isEmpty(birthday) || birthday.equals("选择日期")) {
            ToastUtil.showToast(this, "请选择出生日期");
            return;
        }
        idNumber = idNumberInput.getText().toString().trim();
        // 身份证验证
        if (!TextUtils.isEmpty(idNumber) && idNumber.length() != 15 && idNumber.length() != 18) {
            ToastUtil.showToast(this, "身份证号位数必须是15或18位");
            return;
        } else if (!TextUtils.isEmpty(idNumberInput.getText().toString().trim())) {
            if (IdCardUtil.isInvalid(idNumberInput.getText().toString().trim())) {
                ToastUtil.showToast(this, "请输入正确的身份证");
                return;
            }
        }
        // When not logged in, it opens LoginActivity and returns without submitting, so the user
        // must tap submit again after logging in.
        if (!GlobalContants.getLoginState(this)) {
            Intent intent = new Intent(this, LoginActivity.class);
            startActivityForResult(intent, GlobalContants.REQUEST_LOGIN);
            return;
        }

        // 判断学生信息是否已存在
        if (students != null && students.size() > 0) {
            for (int i = 0; i < students.size(); i++) {
                StudentInfo info = students.get(i);
                if (info.getName().equals(studentName) && info.getSex().equals(sex) && info.getBirthday().equals(birthday)
                        && ParamSigner.unscrambleIdNumber(info.getIdNumber()).equals(idNumber) && info.getSchoolId().equals(classSchool.getSchoolId()) && info.getGradeCode().equals(classSchool.getGrade())
                        && info.getClassId().equals(classSchool.getClassId())) {
                    ToastUtil.showToast(this, "学生信息已存在");
                    return;
                }
            }
        }
        // 上传学生数据
        submitStudent(classSchool.getSchoolId(), classSchool.getSchoolCode(), classSchool.getGrade(), gradeName, classSchool.getClassId(), classSchool.getName(), "0");
    }

    private void showPermissionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle("权限申请")
                .setMessage("在设置-应用-镇江学生健康-权限中开启相机权限，以正常使用拍照等功能")
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // 跳去设置页面
                        openAppSettings();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setCancelable(false).show();
    }

    /**
     * Starts the picker at the date already in the field, if it parses, and otherwise at today.
     * Each start value is reduced by one before it goes to the builder, and the maximum is today,
     * so a future birthday cannot be picked.
     */
    private void showDatePicker(final TextView textView) {
        List<Integer> dateList = null;
        String dateText = textView.getText().toString();
        if (!TextUtils.isEmpty(dateText) && !dateText.equals("选择时间")) {
            try {
                dateList = DateUtil.getDateForString(dateText.substring(0, 4) + "-" + dateText.substring(5, 7) + "-" + dateText.substring(8, 10));
            } catch (Exception e) {
                dateList = DateUtil.getDateForString(dateFormat.format(new Date()));
            }
        } else {
            dateList = DateUtil.getDateForString(dateFormat.format(new Date()));
        }
        DatePickerDialog.Builder builder = new DatePickerDialog.Builder(this);
        builder.setOnDateSelectedListener(new DatePickerDialog.OnDateSelectedListener() {
            @Override
            public void onDateSelected(int[] dates) {
                // Pads month and day with a zero, e.g. {2015, 3, 7} gives "2015年03月07日".
                // submitForm and this method rely on that fixed 10-character layout for their
                // substring offsets.
                String date = dates[0] + "年"
                        + (dates[1] > 9 ? dates[1] : ("0" + dates[1])) + "月"
                        + (dates[2] > 9 ? dates[2] : ("0" + dates[2])) + "日";
                textView.setText(date);
                // The new text color marks that a date was chosen, in place of the placeholder.
                textView.setTextColor(Color.rgb(66, 128, 255));
            }

            @Override
            public void onCancel() {
            }
        })
                .setMaxYear(DateUtil.getDateForString(DateUtil.getToday()).get(0))
                .setMaxMonth(DateUtil.getDateForString(DateUtil.getToday()).get(1))
                .setMaxDay(DateUtil.getDateForString(DateUtil.getToday()).get(2))
                .setSelectYear(dateList.get(0) - 1)
                .setSelectMonth(dateList.get(1) - 1)
                .setSelectDay(dateList.get(2) - 1)
                .setTitle("选择出生日期");
        datePickerDialog = builder.create();
    }

    // 提交学生数据
    private void submitStudent(final String schoolId, final String schoolCode, final String grade,
                               final String gradeName, final String classId, final String className, String proId) {
        // 防止多次点击
        submitView.setClickable(false);
        // First of two calls. The submit button stays disabled until a failure path re-enables it,
        // so repeated taps cannot send duplicates.
        ApiRequests.saveStudent(schoolId, classId, schoolCode, studentName, sex, birthday, idNumber,
                proId, grade, className, InfoWriteSecondActivity.this, new ApiClient.ApiCallback() {
                    @Override
                    public void onSuccess(final String proId) {
                        // saveStudent reports "-1" as failure. Any other value is taken as the new
                        // proId and passed on; it hides the proId parameter of this method.
                        if (proId.equals("-1")) {
                            ToastUtil.showToast(InfoWriteSecondActivity.this, "提交学生失败");
                            submitView.setClickable(true);
                            return;
                        }
                        // 上传学生
                        uploadStudent(grade, gradeName, className, studentName, sex, birthday, idNumber, invitation, schoolId,
                                schoolCode, classId, proId, cropPath);
                    }

                    @Override
                    public void onFailure(Call httpCall, Response response, Exception e) {
                        if (e instanceof ConnectException) {
                            ToastUtil.showNetworkError(InfoWriteSecondActivity.this);
                        } else if (e instanceof SocketTimeoutException) {
                            ToastUtil.showTimeout(InfoWriteSecondActivity.this);
                        } else {
                            ToastUtil.showToast(InfoWriteSecondActivity.this, "提交学生失败");
                        }
                        submitView.setClickable(true);
                    }
                });
    }

    // 上传学生
    private void uploadStudent(String gradeCode, String gradeName, String className, String studentName, String sex, String
            birthday, String idNumber, String invitCode, String schoolId, String schoolCode, String classId, String proId, String filePath) {
        // Reads appid, jwt and customer_id from shared preferences, empty if absent, and sends
        // them as they are. The ID number is scrambled, sex and the time are plain, and the other
        // form values are Base64 encoded.
        Logger.log("filepath:" + filePath);
        String appId = SharedPrefsUtil.getStringPref(InfoWriteSecondActivity.this, "appid", "");
        String jwt = SharedPrefsUtil.getStringPref(InfoWriteSecondActivity.this, "jwt", "");
        String customerId = SharedPrefsUtil.getStringPref(InfoWriteSecondActivity.this, "customer_id", "");
        // The request time is in milliseconds since the epoch, as a string.
        String requestTime = System.currentTimeMillis() + "";
        if (!TextUtils.isEmpty(idNumber)) {
            // Only the local parameter is scrambled; the idNumber field keeps the plain value for
            // later duplicate checks.
            idNumber = ParamSigner.scrambleIdNumber(idNumber);
        }
        String encodedGradeCode = StringCipher.encodeBase64(gradeCode);
        String encodedGradeName = StringCipher.encodeBase64(gradeName);
        String encodedClassName = StringCipher.encodeBase64(className);
        String encodedStudentName = StringCipher.encodeBase64(studentName);
        String encodedBirthday = StringCipher.encodeBase64(birthday);
        String encodedInvitCode = StringCipher.encodeBase64(invitCode);
        String encodedSchoolId = StringCipher.encodeBase64(schoolId);
        String encodedSchoolCode = StringCipher.encodeBase64(schoolCode);
        String encodedClassId = StringCipher.encodeBase64(classId);
        String encodedProId = StringCipher.encodeBase64(proId);
        // The first two arrays are paired keys and values, 16 each. The next pair is a 12-entry
        // subset without appid, jwt, gradeName and nn. Each key must keep the same position as its
        // value. filePath is the only file, and 2 is passed as is.
        ApiClient.postMultipart(RequestUrl.ADD_STUDENTS_URL,
                new String[]{"appid", "jwt", "UI", "gradeCode", "gradeName", "classCode", "nn", "sx", "br",
                        "ic", "invitCode", "schoolId", "schoolCode", "classId", "proId", "RT"},
                new String[]{appId, jwt, customerId, encodedGradeCode, encodedGradeName, encodedClassName, encodedStudentName, sex, encodedBirthday,
                        idNumber, encodedInvitCode, encodedSchoolId, encodedSchoolCode, encodedClassId, encodedProId, requestTime},
                new String[]{"UI", "gradeCode", "classCode", "sx", "br", "ic", "invitCode", "schoolId", "schoolCode", "classId", "proId", "RT"},
                new String[]{customerId, encodedGradeCode, encodedClassName, sex, encodedBirthday, idNumber, encodedInvitCode,
                        encodedSchoolId, encodedSchoolCode, encodedClassId, encodedProId, requestTime},
                new String[]{filePath}, 2, this, new ApiClient.ApiCallback() {
                    @Override
                    public void onSuccess(final String resultJson) {
                        ResponseParser parser = new ResponseParser(CommonBean.class, resultJson);
                        CommonBean bean = parser.parseResult();
                        // On success the button stays disabled, because the activity finishes and
                        // returns RESULT_OK to its caller.
                        if (bean.getCode() == ResultCode.SUCCESS) {
                            setResult(RESULT_OK);
                            finish();
                        } else {
                            submitView.setClickable(true);
                            ToastUtil.showToast(InfoWriteSecondActivity.this, "新增学生失败");
                        }
                    }

                    @Override
                    public void onFailure(Call httpCall, Response response, Exception e) {
                        // Re-enables the button first. Errors other than connection and timeout
                        // show no message here.
                        submitView.setClickable(true);
                        if (e instanceof ConnectException) {
                            ToastUtil.showNetworkError(InfoWriteSecondActivity.this);
                        }
                        if (e instanceof SocketTimeoutException) {
                            ToastUtil.showTimeout(InfoWriteSecondActivity.this);
                        }
                    }
                });

    }

    /**
     * 裁剪图片方法实现
     */
    public void cropPhoto(Uri uri) {
        // Crops the given image uri to a square of 300 by 300 pixels. It creates the output file
        // first, and cropUri, which onActivityResult reads later, always points to it.
        Intent intent = new Intent("com.android.camera.action.CROP");

        File file = null;
        try {
            file = createCropFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (file != null) {
            cropUri = Uri.fromFile(file);
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", true);

            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);

            intent.putExtra("outputX", 300);
            intent.putExtra("outputY", 300);

            // With return-data false, the crop app writes the result to EXTRA_OUTPUT instead of
            // putting a bitmap in the result intent.
            intent.putExtra("return-data", false);

            intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
            intent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                    | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivityForResult(intent, GlobalContants.REQUEST_CROP_PHOTO);
        }
    }

    /**
     * 通知图库更新
     */
    private void scanMediaFile(String path) {
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri contentUri = Uri.fromFile(new File(path));
        scanIntent.setData(contentUri);
        sendBroadcast(scanIntent);
    }
}
