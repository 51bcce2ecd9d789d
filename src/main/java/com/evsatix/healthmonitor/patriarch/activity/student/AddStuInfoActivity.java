/*
 * Presents a form for a student's name, gender, birthday, optional ID number and photo, and sends
 * it to the server in one of three modes set by the "type" intent extra: "1" registers a parent
 * together with the student, "2" adds a student to a logged-in account, and "3" edits an existing
 * StudentInfo. A photo from the camera or gallery always passes through the system crop activity,
 * and the cropped file's path in cropPicPath is what later uploads attach. submit() validates the
 * inputs into fields that the asynchronous callbacks read afterwards. New students go through
 * queryClassByInvite, resolveGradeAndSave and submitStudentInfo, then signUpParent or addStudent;
 * edits go through submitStudentInfo to modifyStudent and, if a photo was cropped,
 * updateStudentPhoto. Each successful final step sets RESULT_OK and finishes.
 */
package com.evsatix.healthmonitor.patriarch.activity.student;

import android.Manifest;
import com.evsatix.healthmonitor.patriarch.global.RequestUrl;
import com.evsatix.healthmonitor.patriarch.global.ResultCode;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.ColorDrawable;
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import okhttp3.Response;
import okhttp3.Call;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evsatix.healthmonitor.patriarch.R;
import com.evsatix.healthmonitor.patriarch.activity.personal.LoginActivity;
import com.evsatix.healthmonitor.patriarch.adapter.GenericListAdapter;
import com.evsatix.healthmonitor.patriarch.base.BaseActivity;
import com.evsatix.healthmonitor.patriarch.bean.ClassGrad;
import com.evsatix.healthmonitor.patriarch.bean.ClassSchool;
import com.evsatix.healthmonitor.patriarch.bean.CommonBean;
import com.evsatix.healthmonitor.patriarch.bean.ResponseResult;
import com.evsatix.healthmonitor.patriarch.bean.StudentInfo;
import com.evsatix.healthmonitor.patriarch.global.GlobalContants;
import com.evsatix.healthmonitor.patriarch.util.ApiClient;
import com.evsatix.healthmonitor.patriarch.util.ApiClient.ApiCallback;
import com.evsatix.healthmonitor.patriarch.util.ApiRequests;
import com.evsatix.healthmonitor.patriarch.util.IdCardUtil;
import com.evsatix.healthmonitor.patriarch.util.ImageLoader2;
import com.evsatix.healthmonitor.patriarch.util.JsonUtils;
import com.evsatix.healthmonitor.patriarch.util.Logger;
import com.evsatix.healthmonitor.patriarch.util.ParamSigner;
import com.evsatix.healthmonitor.patriarch.util.ResponseParser;
import com.evsatix.healthmonitor.patriarch.util.ScreenUtil;
import com.evsatix.healthmonitor.patriarch.util.SharedPrefsUtil;
import com.evsatix.healthmonitor.patriarch.util.ToastUtil;
import com.evsatix.healthmonitor.patriarch.util.UriUtil;
import com.evsatix.healthmonitor.patriarch.view.SelectPicPopupWindow;
import com.evsatix.healthmonitor.patriarch.view.datapicker.DatePickerDialog;
import com.evsatix.healthmonitor.patriarch.view.datapicker.DateUtil;

import java.io.File;
import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class AddStuInfoActivity extends BaseActivity implements OnClickListener {

    private LinearLayout rootLayout;

    // 姓名
    private TextView nameText;
    private EditText nameEdit;

    // 性别
    private LinearLayout genderLayout;
    private TextView genderText;
    /**
     * Inflated once in initGenderPopup and reused for every showing of genderPopup.
     */
    private View popupView;
    private PopupWindow genderPopup;
    private GenericListAdapter genderAdapter;

    // 生日
    private LinearLayout birthdayLayout;
    private TextView birthdayText;
    /**
     * Holds the most recent dialog from showDatePicker; each tap on the birthday row builds a new
     * one.
     */
    private Dialog datePickerDialog;

    // 身份证
    private EditText idCardEdit;

    // 拍照
    private ImageView photoView;
    /**
     * Rebuilt on every tap of the photo view; picClickListener dismisses it before acting on the
     * chosen button.
     */
    private SelectPicPopupWindow picPopup;

    // 提交按钮
    private TextView submitButton;

    /**
     * Content or file URI the camera writes to; set in openCamera and handed to cropImage once the
     * camera returns.
     */
    private Uri cameraUri;
    /**
     * Absolute path of the camera's output file, set as a side effect of createOriImageFile so the
     * camera result can trigger a media scan on it.
     */
    private String oriPicPath;
    /**
     * File URI the crop activity writes to; set in cropImage before the crop starts and read back
     * when the crop result arrives.
     */
    private Uri cropUri;

    /**
     * Only set when the activity is opened for editing; the edit branches of submit and
     * submitStudentInfo read its school, grade, class and id values.
     */
    private StudentInfo studentInfo;

    /**
     * Mode selector from the intent extra; onCreate, submit and submitStudentInfo all branch on
     * it, and it is compared with equals, so the extra has to be present.
     */
    private String type;

    /**
     * Invitation code from the intent in modes "1" and "2"; it selects the school and class and is
     * sent again with the final request.
     */
    private String invitation;

    /**
     * Only filled in mode "1"; signUpParent receives them, with the password hashed by
     * ParamSigner.md5Hex first.
     */
    private String phone, password, verifyCode;

    /**
     * Snapshot of the validated form taken by submit(); the network callbacks read these fields
     * instead of the views, so they hold whatever the last submit captured.
     */
    private String studentName, gender, birthday, idCard;

    /**
     * Formats today's date for showDatePicker's default selection, in the same yyyy-MM-dd shape
     * that onDateSelected writes into the birthday text.
     */
    @SuppressLint("SimpleDateFormat")
    private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The mode-specific setup below relies on these views already being bound, so the lookups
		// have to come first.
		setContentView(R.layout.activity_add_stu_info);

		rootLayout = findViewById(R.id.layout_root);

		genderLayout = findViewById(R.id.layout_addstuinfo_gender);
		genderLayout.setOnClickListener(this);

		birthdayLayout = findViewById(R.id.layout_addstuinfo_birthday);
		birthdayLayout.setOnClickListener(this);

		genderText = findViewById(R.id.text_addstuinfo_gender);
		birthdayText = findViewById(R.id.text_addstuinfo_birthday);

		photoView = findViewById(R.id.image_addstuinfo_photo);
		photoView.setOnClickListener(this);

		submitButton = findViewById(R.id.button_addstuinfo_submit);
		submitButton.setOnClickListener(this);

		nameText = findViewById(R.id.text_addstuinfo_name);
		nameEdit = findViewById(R.id.edit_addstuinfo_name);

		idCardEdit = findViewById(R.id.edit_addstuinfo_idcard);

		// The branches below differ in which extras they read: mode "1" also carries the sign-up
		// credentials, mode "2" only the invitation, and any other value expects a serialized
		// StudentInfo.
		type = getIntent().getStringExtra("type");

		if(type.equals("1")) {
			titleText.setText("信息填写");
			// Gender starts on the first option so a new student never reaches submit with an
			// empty gender.
			genderText.setText("男");
			phone = getIntent().getStringExtra("phone");
			password = getIntent().getStringExtra("password");
			verifyCode = getIntent().getStringExtra("verify");
			invitation = getIntent().getStringExtra("invitation");
		} else if(type.equals("2")) {
			titleText.setText("新增学生信息");
			invitation = getIntent().getStringExtra("invitation");
			genderText.setText("男");
		} else {
			titleText.setText("学生信息");
			studentInfo = (StudentInfo) getIntent().getSerializableExtra("StudentInfo");
			// In edit mode the name is shown read-only; submit reads it from nameText instead of
			// nameEdit for this reason.
			nameEdit.setVisibility(View.GONE);
			nameText.setVisibility(View.VISIBLE);
			nameText.setText(studentInfo.getName());
			if(!TextUtils.isEmpty(studentInfo.getBirthday())) {
				birthdayText.setText(studentInfo.getBirthday());
			}
			// A stored sex of "1" maps to the first option and any other value to the second,
			// mirroring how submit turns the text back into "1" or "2".
			genderText.setText(studentInfo.getSex().equals("1") ? "男" : "女");
			// The stored ID number is passed through ParamSigner.unscrambleIdNumber for display;
			// every request re-applies scrambleIdNumber before sending it.
			idCardEdit.setText(ParamSigner.unscrambleIdNumber(studentInfo.getIdNumber()));

			ImageLoader2.displayImage(studentInfo.getPhotoUrl(), photoView);
		}

		// The gender popup is built up front so a tap on the gender row can show it immediately.
		initGenderPopup();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each request code is one step of the photo pipeline: camera or gallery, then crop, then
		// display; cancelled steps end the chain with no state change.
		switch (requestCode) {
			case GlobalContants.REQUEST_OPEN_CAMERA:// 拍照后裁剪
			{
				if(resultCode != RESULT_CANCELED) {
					// The camera wrote to oriPicPath, which createOriImageFile recorded before
					// launch; cropping starts from cameraUri, the URI handed to the camera.
					scanMediaFile(oriPicPath);
					cropImage(cameraUri);
				}
			}
			break;
			case GlobalContants.REQUEST_OPEN_GALLERY:// 从相册中选取后裁剪
			{
				if(resultCode != RESULT_CANCELED && null != data) {
					Uri uri = data.getData();

					// From API 24 the gallery URI is resolved to a file path and wrapped in a
					// FileProvider URI under the same authority openCamera uses, so both sources
					// reach cropImage the same way.
					if(Build.VERSION.SDK_INT >= 24) {
						String path = UriUtil.getPath(this, uri);
						File file = new File(path);
						uri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", file);
						cropImage(uri);
					} else {
						cropImage(uri);
					}
				}
			}
			break;
			case GlobalContants.REQUEST_CROP_PHOTO:// 裁剪
			{
				if(resultCode != RESULT_CANCELED) {
					// cropUri was built with Uri.fromFile, so its path is the cropped file's
					// absolute path; it becomes cropPicPath, the file that addStudent,
					// signUpParent and updateStudentPhoto upload.
					cropPicPath = cropUri.getPath();
					scanMediaFile(cropPicPath);
					// Withdraws the read and write grants that cropImage gave the crop activity on
					// this URI once the file is in hand.
					revokeUriPermission(cropUri, (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
					ImageLoader.getInstance().displayImage("file://" + cropPicPath, photoView);
					Logger.log("imgPathCrop:" + cropPicPath);
				}
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.image_addstuinfo_photo:
				// A new popup is built per tap, wired to picClickListener, which handles the
				// camera and gallery buttons.
				picPopup = new SelectPicPopupWindow(AddStuInfoActivity.this, picClickListener);
				//显示窗口
				picPopup.showAtLocation(rootLayout, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); //设置layout在PopupWindow中显示的位置
				break;
			case R.id.layout_addstuinfo_birthday:
				showDatePicker(birthdayText);
				break;
			case R.id.layout_addstuinfo_gender:
				// Drops the list below the gender row; an item click sets genderText and closes
				// the popup.
				genderPopup.showAsDropDown(genderLayout);
				break;
			case R.id.button_addstuinfo_submit:
				submit();
				break;
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
	                                       @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			// 321 is the request code that picClickListener passes to requestPermissions, which
			// links that call to this callback.
			case 321:

				if(Build.VERSION.SDK_INT >= 23) {

					// The permission state is checked again here rather than read from
					// grantResults; granted opens the camera, otherwise the dialog pointing to app
					// settings is shown.
					if(ContextCompat.checkSelfPermission(AddStuInfoActivity.this,
							Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
						openCamera();
					} else {
						showCameraPermissionDialog();
					}
				}
				break;
		}
	}

	/**
	 * Handles the two buttons of the photo source popup; the popup is dismissed first so it is
	 * closed whichever branch runs.
	 */
	private OnClickListener picClickListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			picPopup.dismiss();

			switch (v.getId()) {
				case R.id.btn_take_photo:

					// Below API 23 the permission is granted at install time, so the camera opens
					// without asking.
					if(Build.VERSION.SDK_INT >= 23) {
						if(ContextCompat.checkSelfPermission(AddStuInfoActivity.this,
								Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
							ActivityCompat.requestPermissions(AddStuInfoActivity.this,
									new String[]{Manifest.permission.CAMERA}, 321);
						} else {
							openCamera();
						}
					} else {
						openCamera();
					}

					break;

				case R.id.btn_pick_photo:

					Intent intent1;
					// Picks from external image media; the chosen URI comes back under
					// REQUEST_OPEN_GALLERY in onActivityResult.
					intent1 = new Intent(Intent.ACTION_PICK, null);
					intent1.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
					startActivityForResult(intent1, GlobalContants.REQUEST_OPEN_GALLERY);

					break;
				default:
					break;
			}
		}
	};

	/**
	 * Empty means no photo was cropped in this session; modifyStudent checks this to decide
	 * whether a photo upload follows the data update.
	 */
	private String cropPicPath = "";

	/**
	 * Creates an empty JPEG under the app's external Pictures directory in CropPicture, to receive
	 * the crop output.
	 */
	private File createCropImageFile() throws IOException {
		// The name prefix is "HomePic_" plus the time to the second; createTempFile adds its own
		// unique part, so two files in the same second still differ.
		String timeStamp = "HomePic_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

		File storageDir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/CropPicture");

		// mkdirs also creates missing parent directories; its return value is ignored, and a
		// missing directory surfaces as an IOException from createTempFile.
		if(!storageDir.exists()) {
			storageDir.mkdirs();
		}

		File image = File.createTempFile(timeStamp, /* prefix */
				".jpg", /* suffix */
				storageDir      /* directory */
		);

		return image;
	}

	/**
	 * Same as createCropImageFile but in OriPicture, and it also stores the new path in oriPicPath
	 * for the camera result handler.
	 */
	private File createOriImageFile() throws IOException {
		String timeStamp = "HomePic_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());

		File storageDir = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath() + "/OriPicture");

		if(!storageDir.exists()) {
			storageDir.mkdirs();
		}

		File image = File.createTempFile(timeStamp, /* prefix */
				".jpg", /* suffix */
				storageDir      /* directory */
		);

		oriPicPath = image.getAbsolutePath();

		return image;
	}

	// 学生性别
	private void initGenderPopup() {
		popupView = LayoutInflater.from(this).inflate(R.layout.popupwindow_addstudent_gender, null);
		ListView listView = popupView.findViewById(R.id.listview_addstuinfo_gender);
		// The popup width is the screen width less three header-button widths and one
		// header-button height; with a 1080 px screen, 100 px width and 80 px height that is 1080
		// - 200 - 80 - 100 = 700 px.
		int width = ScreenUtil.getScreenWidth(this)
				- getResources().getDimensionPixelOffset(R.dimen.fixed_headerbgbtn_width) * 2
				- getResources().getDimensionPixelOffset(R.dimen.fixed_headerbgbtn_height)
				- getResources().getDimensionPixelOffset(R.dimen.fixed_headerbgbtn_width);
		// The last argument makes the popup focusable, and the empty ColorDrawable background lets
		// touches outside dismiss it.
		genderPopup = new PopupWindow(popupView, width, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		genderPopup.setTouchable(true);
		genderPopup.setBackgroundDrawable(new ColorDrawable());

		genderAdapter = new GenericListAdapter<>(this);
		listView.setAdapter(genderAdapter);

		// The list is final so the item-click listener can map a clicked position back to its
		// text.
		final List<String> items = new ArrayList<>();
		items.add("男");
		items.add("女");

		genderAdapter.setItems(items);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				genderText.setText(items.get(position));
				genderPopup.dismiss();
			}
		});
	}

	/**
	 * Looks up the school and class behind the invitation code; only the first result is used, and
	 * all six fields must be non-empty before grade resolution continues.
	 */
	private void queryClassByInvite() {
		ApiRequests.classSchool(invitation, this, new ApiCallback() {
			@Override
			public void onSuccess(String resultJson) {
				// The server returns "-1" for an unknown code; that, an empty list and a record
				// with a missing field all show the same invitation error.
				if(resultJson.equals("-1")) {
					ToastUtil.showToast(AddStuInfoActivity.this, "邀请码错误");
					return;
				}
				List<ClassSchool> schools = JsonUtils.fromJsonList(resultJson, ClassSchool.class);
				if(schools.size() == 0) {
					ToastUtil.showToast(AddStuInfoActivity.this, "邀请码错误");
					return;
				}
				ClassSchool school = schools.get(0);
				if(TextUtils.isEmpty(school.getSchoolType()) || TextUtils.isEmpty(school.getSchoolId()) || TextUtils.isEmpty(school.getSchoolCode())
						|| TextUtils.isEmpty(school.getGrade()) || TextUtils.isEmpty(school.getClassId())
						|| TextUtils.isEmpty(school.getName())) {
					ToastUtil.showToast(AddStuInfoActivity.this, "邀请码错误");
					return;
				}
				resolveGradeAndSave(school.getSchoolType(), school.getSchoolId(), school.getSchoolCode(),
						school.getGrade(), school.getClassId(), school.getName());
			}

			@Override
			public void onFailure(Call httpCall, Response response, Exception e) {
				if(e instanceof ConnectException) {
					ToastUtil.showNetworkError(AddStuInfoActivity.this);
				} else if(e instanceof SocketTimeoutException) {
					ToastUtil.showTimeout(AddStuInfoActivity.this);
				} else {
					ToastUtil.showToast(AddStuInfoActivity.this, "提交学生失败");
				}
			}
		});
	}

	/**
	 * Opens this app's system details screen so the user can grant the camera permission, then
	 * finishes the activity, which closes the form and drops what was entered.
	 */
	private void openAppSettings() {
		Intent intent = new Intent();
		intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
		intent.setData(Uri.fromParts("package", getPackageName(), null));
		startActivityForResult(intent, 123);
		finish();
	}

	/**
	 * Launches the camera with an output file; if the file cannot be created the stack trace is
	 * printed and the camera is not started.
	 */
	private void openCamera() {
		Intent picIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		File image = null;
		try {
			image = createOriImageFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		if(null != image) {
			// Before API 24 a plain file URI is used; from 24 a FileProvider URI is needed, and
			// getUriForFile requires the authority to match the declared provider.
			if(Build.VERSION.SDK_INT < 24) {
				cameraUri = Uri.fromFile(image);
			} else {
				cameraUri = FileProvider.getUriForFile(this, getPackageName() + ".fileProvider", image);
			}
			// The grant flags let the camera app write into the FileProvider URI.
			picIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
			picIntent.putExtra(MediaStore.EXTRA_OUTPUT, cameraUri);

			startActivityForResult(picIntent, GlobalContants.REQUEST_OPEN_CAMERA);
		}
	}

	/**
	 * Validates the form into the snapshot fields, checks login, then goes straight to saving for
	 * edits or through the invitation lookup for new students.
	 */
	private void submit() {
		if(type.equals("3")) {
			studentName = nameText.getText().toString();
		} else {
			studentName = nameEdit.getText().toString().trim();
		}
		if(TextUtils.isEmpty(studentName)) {
			ToastUtil.showToast(this, "请输入姓名");
			return;
		}
		// Gender is encoded as "1" for the first option and "2" for anything else, matching the
		// mapping onCreate uses when displaying it.
		gender = genderText.getText().toString().trim().equals("男") ? "1" : "2";
		if(TextUtils.isEmpty(genderText.getText().toString().trim())) {
			ToastUtil.showToast(this, "请选择性别");
			return;
		}
		birthday = birthdayText.getText().toString().trim();
		// The birthday must have been picked, so an empty value or the unpicked placeholder text
		// is rejected.
		if(TextUtils.isEmpty(birthday) || birthday.equals("选择日期")) {
			ToastUtil.showToast(this, "请选择出生日期");
			return;
		}
		idCard = idCardEdit.getText().toString().trim();
		// The ID number is optional; only a non-empty value is checked with IdCardUtil, and an
		// empty one is sent as empty.
		if(!TextUtils.isEmpty(idCardEdit.getText().toString().trim())) {
			if(IdCardUtil.isInvalid(idCardEdit.getText().toString().trim())) {
				ToastUtil.showToast(this, "请输入正确的身份证");
				return;
			}
		}
		// Mode "1" is the registration flow and needs no login; the other modes need a logged-in
		// state, otherwise the login screen opens and nothing is sent.
		if(type.equals("1") || GlobalContants.getLoginState(this)) {

		} else {
			startActivity(new Intent(this, LoginActivity.class));
			return;
		}

		if(type.equals("3")) {
			// Edits reuse the school, grade and class already stored in StudentInfo and pass the
			// student id where new students pass "0".
			submitStudentInfo(studentInfo.getSchoolId(), studentInfo.getSchoolCode(), studentInfo.getGradeCode(), studentInfo.getGradeName(),
					studentInfo.getClassId(), studentInfo.getClassName(), studentInfo.getStudentId());
		} else {
			queryClassByInvite();
		}
	}

    private void showCameraPermissionDialog() {
        new AlertDialog.Builder(this).setTitle("权限申请").setMessage("在设置-应用-镇江学生健康-权限中开启相机权限，以正常使用拍照等功能")
                .setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                        openAppSettings();
                    }
                }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            }).setCancelable(false).show();
    }

    /**
     * Looks up the grade list for the school type and finds the display name whose code equals the
     * invitation's grade before saving.
     */
    private void resolveGradeAndSave(final String schoolType, final String schoolId, final String schoolCode, final String grade, final String classId, final String className) {
        ApiRequests.classGrad(schoolType, this, new ApiCallback() {
            @Override
            public void onSuccess(String resultJson) {
                if(resultJson.equals("-1")) {
                    ToastUtil.showToast(AddStuInfoActivity.this, "邀请码错误");
                    return;
                }

                List<ClassGrad> grads = JsonUtils.fromJsonList(resultJson, ClassGrad.class);

                // If no grade code matches, the name stays empty and the save goes ahead with an
                // empty grade name.
                String gradeName = "";

                for(int i = 0; i < grads.size(); i++) {
                    if(grads.get(i).getCode().equals(grade)) {
                        gradeName = grads.get(i).getName();
                        break;
                    }
                }

				// "0" is the id passed to saveStudent for a student that has no server id yet.
				submitStudentInfo(schoolId, schoolCode, grade, gradeName, classId, className, "0");
            }

            @Override
            public void onFailure(Call httpCall, Response response, Exception e) {
                if(e instanceof ConnectException) {
                    ToastUtil.showNetworkError(AddStuInfoActivity.this);
                } else if(e instanceof SocketTimeoutException) {
                    ToastUtil.showTimeout(AddStuInfoActivity.this);
                } else {
                    ToastUtil.showToast(AddStuInfoActivity.this, "提交学生失败");
                }
            }
        });
    }

    /**
     * First request for every mode: saveStudent takes the snapshot fields plus school and class,
     * and the id it returns drives the mode-specific second request.
     */
    private void submitStudentInfo(final String schoolId, final String schoolCode, final String grade,
								   final String gradeName, final String classId, final String className,
								   String proId) {
		ApiRequests.saveStudent(schoolId, classId, schoolCode, studentName, gender, birthday, idCard, proId,
				grade, className, this, new ApiCallback() {
			@Override
			public void onSuccess(String proId) {
				if(proId.equals("-1")) {
					ToastUtil.showToast(AddStuInfoActivity.this, "提交学生失败");
					return;
				}
				if(type.equals("1")) {
					signUpParent(AddStuInfoActivity.this.phone,
							ParamSigner.md5Hex(AddStuInfoActivity.this.password),
							AddStuInfoActivity.this.verifyCode, grade,
							gradeName, className, AddStuInfoActivity.this.studentName,
							AddStuInfoActivity.this.gender, AddStuInfoActivity.this.birthday,
							AddStuInfoActivity.this.idCard, invitation, schoolId,
							schoolCode, classId, proId, cropPicPath);
				} else if(type.equals("2")) {
					addStudent(grade, gradeName, className, studentName,
							AddStuInfoActivity.this.gender, birthday, AddStuInfoActivity.this.idCard,
							invitation, schoolId, schoolCode, classId, proId, cropPicPath);
				} else if(type.equals("3")) {
					// Edits call modifyStudent with StudentInfo's id rather than the returned
					// value.
					modifyStudent(studentInfo.getId(), studentName, gender, birthday, AddStuInfoActivity.this.idCard);
				}
			}

			@Override
			public void onFailure(Call httpCall, Response response, Exception e) {
				if(e instanceof ConnectException) {
					ToastUtil.showNetworkError(AddStuInfoActivity.this);
				} else if(e instanceof SocketTimeoutException) {
					ToastUtil.showTimeout(AddStuInfoActivity.this);
				} else {
					ToastUtil.showToast(AddStuInfoActivity.this, "提交学生失败");
				}
			}
		});
    }

    /**
     * 添加学生信息
     */
    private void addStudent(String gradeCode, String gradeName, String className, final String studentName,
                            final String gender, final String birthday, String idCard, String invitCode, String schoolId,
                            String schoolCode, String classId, String proId, String filePath) {
		// filePath is cropPicPath and stays empty when no photo was cropped.
		Logger.log("filepath:" + filePath);

		// Credentials saved in shared preferences; a missing key sends an empty string.
		final String appid = SharedPrefsUtil.getStringPref(this, "appid", "");
		final String jwt = SharedPrefsUtil.getStringPref(this, "jwt", "");
		final String customerId = SharedPrefsUtil.getStringPref(this, "customer_id", "");
		String requestTime = System.currentTimeMillis() + "";

		final String finalCardNumber;
		// An empty ID number skips ParamSigner.scrambleIdNumber and is sent as the empty string.
		if (!TextUtils.isEmpty(idCard)) {
			finalCardNumber = ParamSigner.scrambleIdNumber(idCard);
		} else {
			finalCardNumber = idCard;
		}
		// The first pair of arrays gives every form field with its value; the second pair repeats
		// a subset of the same keys with matching values. Each key array must line up index by
		// index with its value array, so a field has to be added to both arrays of a pair in the
		// same position.
		ApiClient.postMultipart(RequestUrl.ADD_STUDENTS_URL,
				new String[]{"appid", "jwt", "UI", "gradeCode", "gradeName", "classCode", "nn", "sx", "br", "ic",
						"invitCode", "schoolId", "schoolCode", "classId", "proId", "RT"},
				new String[]{appid, jwt, customerId, gradeCode, gradeName, className, studentName, gender, birthday,
						finalCardNumber, invitCode, schoolId, schoolCode, classId, proId, requestTime},
				new String[]{"UI", "gradeCode", "classCode", "sx", "br", "ic", "invitCode", "schoolId",
						"schoolCode", "classId", "proId", "RT"},
				new String[] {customerId, gradeCode, className, gender, birthday, finalCardNumber,
						invitCode, schoolId, schoolCode, classId, proId, requestTime},
				new String[]{filePath}, 2, this, new ApiCallback() {
					@Override
					public void onSuccess(String result) {
						// The body is parsed with ResponseParser; only ResultCode.SUCCESS closes
						// the screen with RESULT_OK.
						ResponseResult responseResult = new ResponseParser(CommonBean.class, result).parseResult();
						if (responseResult.getCode() == ResultCode.SUCCESS) {
							setResult(RESULT_OK);
							finish();
						} else {
							ToastUtil.showToast(AddStuInfoActivity.this, "新增学生失败");
						}
					}

					@Override
					public void onFailure(Call httpCall, Response response, Exception e) {
						// Two separate ifs; any other exception type shows nothing.
						if(e instanceof ConnectException) {
							ToastUtil.showNetworkError(AddStuInfoActivity.this);
						}
						if(e instanceof SocketTimeoutException) {
							ToastUtil.showTimeout(AddStuInfoActivity.this);
						}
					}
				});
	}

    /**
     * 修改学生信息
     */
    private void modifyStudent(String id, String studentName, String gender, String birthDay, String idCard) {
		final String appid = SharedPrefsUtil.getStringPref(this, "appid", "");
		final String jwt = SharedPrefsUtil.getStringPref(this, "jwt", "");
		final String customerId = SharedPrefsUtil.getStringPref(this, "customer_id", "");
		String requestTime = System.currentTimeMillis() + "";

		String finalCardNumber;
		if (!TextUtils.isEmpty(idCard)) {
			finalCardNumber = ParamSigner.scrambleIdNumber(idCard);
		} else {
			finalCardNumber = idCard;
		}
		ApiClient.postSimple(RequestUrl.MOD_STUDENTS_URL,
				new String[]{"appid", "jwt", "UI", "ni", "nn", "sx", "br", "ic", "RT"},
				new String[]{appid, jwt, customerId, id, studentName, gender, birthDay, finalCardNumber, requestTime},
				new String[]{"UI", "sx", "br", "ic", "ni", "RT"},
				new String[] {customerId, gender, birthDay, finalCardNumber, id, requestTime},
				2, this,
				new ApiCallback() {
					@Override
					public void onSuccess(String result) {
						ResponseResult responseResult = new ResponseParser(CommonBean.class, result).parseResult();
						if (responseResult.getCode() == ResultCode.SUCCESS) {
							// With a cropped photo the screen stays open until updateStudentPhoto
							// succeeds, so RESULT_OK follows both uploads.
							if (TextUtils.isEmpty(cropPicPath)) {
								setResult(RESULT_OK);
								finish();
							} else {
								updateStudentPhoto(studentInfo.getId(), cropPicPath);
							}
						} else {
							ToastUtil.showToast(AddStuInfoActivity.this, "信息修改失败");
						}
					}

					@Override
					public void onFailure(Call httpCall, Response response, Exception e) {
						if(e instanceof ConnectException) {
							ToastUtil.showNetworkError(AddStuInfoActivity.this);
						}
						if(e instanceof SocketTimeoutException) {
							ToastUtil.showTimeout(AddStuInfoActivity.this);
						}
					}
				});
	}

    /**
     * Uploads the cropped photo for an existing student; only a success code sets RESULT_OK and
     * finishes, and any other code leaves the form open.
     */
    private void updateStudentPhoto(String id, String filePath) {
		final String appid = SharedPrefsUtil.getStringPref(this, "appid", "");
		final String jwt = SharedPrefsUtil.getStringPref(this, "jwt", "");
		final String customerId = SharedPrefsUtil.getStringPref(this, "customer_id", "");

		String requestTime = System.currentTimeMillis() + "";

		// Here "PH" carries the customer id and "UI" the student id, and the second pair of arrays
		// includes appid.
		ApiClient.postMultipart(RequestUrl.UPDATE_STUDENT_PHOTOS_URL,
				new String[]{"appid", "jwt", "PH", "UI", "RT"},
				new String[]{appid, jwt, customerId, id, requestTime},
				new String[]{"appid", "PH", "UI", "RT"},
				new String[] {appid, customerId, id, requestTime},
				new String[]{filePath}, 2, this, new ApiCallback() {
					@Override
					public void onSuccess(String result) {
						ResponseResult responseResult = new ResponseParser(CommonBean.class, result).parseResult();
						if (responseResult.getCode() == ResultCode.SUCCESS) {
							setResult(RESULT_OK);
							finish();
						}
					}

					@Override
					public void onFailure(Call httpCall, Response response, Exception e) {
						if(e instanceof ConnectException) {
							ToastUtil.showNetworkError(AddStuInfoActivity.this);
						}
						if(e instanceof SocketTimeoutException) {
							ToastUtil.showTimeout(AddStuInfoActivity.this);
						}
					}
				});
	}

    /**
     * Registers the parent account and the student in one multipart request; the caller has
     * already hashed the password.
     */
    private void signUpParent(String phone, String password, String verifyCode, String gradeCode, String gradeName,
                              String className, String studentName, String gender, String birthday, String idCard, String invitCode, String schoolId,
                              String schoolCode, String classId, String proId, String filePath) {
        final String appid = SharedPrefsUtil.getStringPref(this, "appid", "");
        // Registration uses the stored "token" preference where the logged-in requests use "jwt".
        final String token = SharedPrefsUtil.getStringPref(this, "token", "");

        // The first pair of arrays sends the phone as produced by ParamSigner.makeTicket, while
        // the second pair sends the raw phone number.
        final String cellphone = ParamSigner.makeTicket(phone);
        String requestTime = System.currentTimeMillis() + "";

		String finalCardNumber;
		if (!TextUtils.isEmpty(idCard)) {
			finalCardNumber = ParamSigner.scrambleIdNumber(idCard);
		} else {
			finalCardNumber = idCard;
		}
		ApiClient.postMultipart(RequestUrl.SIGN_UP_URL,
				new String[]{"appid", "token", "cellphone", "password", "randomCode", "gradeCode", "gradeName",
						"classCode", "nn", "sx", "br", "ic", "invitCode", "schoolId", "schoolCode", "classId",
						"proId", "RT"},
				new String[]{appid, token, cellphone, password, verifyCode, gradeCode, gradeName,
						className, studentName, gender, birthday, finalCardNumber, invitCode, schoolId, schoolCode, classId,
						proId, requestTime},
				new String[]{"cellphone", "password", "randomCode", "gradeCode", "classCode", "sx", "br", "ic",
						"invitCode", "schoolId", "schoolCode", "classId", "proId", "RT"},
				new String[] {phone, password, verifyCode, gradeCode, className, gender, birthday,
						finalCardNumber, invitCode, schoolId, schoolCode, classId, proId, requestTime},
				new String[]{filePath}, 2, this, new ApiCallback() {
					@Override
					public void onSuccess(String result) {
						ResponseResult responseResult = new ResponseParser(CommonBean.class, result).parseResult();
						if (responseResult.getCode() == ResultCode.SUCCESS) {
							setResult(RESULT_OK);
							finish();
						} else if (responseResult.getCode() == ResultCode.RANDOM_INVALID) {
							ToastUtil.showToast(AddStuInfoActivity.this, "验证码错误");
						} else if (responseResult.getCode() == ResultCode.CUSTOMER_INVALID) {
							ToastUtil.showToast(AddStuInfoActivity.this, "用户已注册");
						} else {
							ToastUtil.showToast(AddStuInfoActivity.this, "注册失败");
						}
					}

					@Override
					public void onFailure(Call httpCall, Response response, Exception e) {
						if(e instanceof ConnectException) {
							ToastUtil.showNetworkError(AddStuInfoActivity.this);
						}
						if(e instanceof SocketTimeoutException) {
							ToastUtil.showTimeout(AddStuInfoActivity.this);
						}
					}
				});
	}

    /**
     * Opens the date picker on the date already in the text view, or on today, caps it at today,
     * and writes the picked date back as yyyy-MM-dd.
     */
    private void showDatePicker(final TextView textView) {
        List<Integer> selectedDate = null;
        String dateText = textView.getText().toString();

        if(!TextUtils.isEmpty(dateText) && !dateText.equals("选择时间")) {
            try {
                // If the text cannot be parsed as a date, the picker falls back to today.
                selectedDate = DateUtil.getDateForString(dateText);
            } catch (Exception e) {
                selectedDate = DateUtil.getDateForString(dateFormat.format(new Date()));
            }
        } else {
            selectedDate = DateUtil.getDateForString(dateFormat.format(new Date()));
        }

        DatePickerDialog.Builder builder = new DatePickerDialog.Builder(this);
        builder.setOnDateSelectedListener(new DatePickerDialog.OnDateSelectedListener() {

            @Override
            public void onDateSelected(int[] date) {
                // Month and day get a leading zero when below 10, so year 2015, month 3, day 7
                // becomes "2015-03-07".
                String dateStr = date[0] + "-" + (date[1] > 9 ? date[1] : ("0" + date[1]))
                        + "-" + (date[2] > 9 ? date[2] : ("0" + date[2]));
                textView.setText(dateStr);
            }

            @Override
            public void onCancel() {
            }

        }).setMaxYear(DateUtil.getDateForString(DateUtil.getToday()).get(0))
                .setMaxMonth(DateUtil.getDateForString(DateUtil.getToday()).get(1))
                .setMaxDay(DateUtil.getDateForString(DateUtil.getToday()).get(2))
                .setSelectYear(selectedDate.get(0) - 1).setSelectMonth(selectedDate.get(1) - 1)
                .setSelectDay(selectedDate.get(2) - 1);

        datePickerDialog = builder.create();
        datePickerDialog.show();
    }

    /**
     * 裁剪
     *
     * @param uri
     */
    public void cropImage(Uri uri) {
        // Starts the crop activity through its action string; the result arrives under
        // REQUEST_CROP_PHOTO.
        Intent intent = new Intent("com.android.camera.action.CROP");

        File image = null;
        try {
            image = createCropImageFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(null != image) {
            // Set before the launch because onActivityResult reads cropUri to find the cropped
            // file.
            cropUri = Uri.fromFile(image);
            intent.setDataAndType(uri, "image/*");
            intent.putExtra("crop", true);
            // Asks for a 1:1 crop scaled to 300 x 300; return-data false keeps the image out of
            // the result Intent, so it is only written to cropUri.
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", 300);
            intent.putExtra("outputY", 300);
            intent.putExtra("return-data", false);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, cropUri);
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            startActivityForResult(intent, GlobalContants.REQUEST_CROP_PHOTO);
        }
    }

    // 通知媒体库扫描该文件
    private void scanMediaFile(String path) {
        // Broadcasts the file so the media library indexes it; both the camera original and the
        // cropped file are passed through here.
        Intent mediaScanIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        Uri contentUri = Uri.fromFile(new File(path));
        mediaScanIntent.setData(contentUri);
        sendBroadcast(mediaScanIntent);
    }

}
