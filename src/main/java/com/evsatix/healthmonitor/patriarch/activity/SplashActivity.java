/*
 * Runs the launch screen's gate. On first start the user must accept an agreement, then both
 * runtime permissions in the permissions array must be granted, and only then is a delayed message
 * posted to splashHandler, which picks the next screen and closes this one. onCreate reads the
 * IS_AGREE preference to choose between the agreement dialog and the permission check; agreeing
 * stores that flag, so later launches skip the dialog. Every path that can go on ends in the same
 * one-second sendEmptyMessageDelayed(0, ...), and every refusal or cancel calls finish().
 */
package com.evsatix.healthmonitor.patriarch.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.view.Window;

import com.evsatix.healthmonitor.patriarch.R;
import com.evsatix.healthmonitor.patriarch.activity.personal.LoginActivity;
import com.evsatix.healthmonitor.patriarch.global.GlobalContants;
import com.evsatix.healthmonitor.patriarch.util.SharedPrefsUtil;
import com.evsatix.healthmonitor.patriarch.view.dialog.AgreementDialogFragment;

public class SplashActivity extends FragmentActivity{

    /**
     * The permissions are checked as a set by hasAllPermissions and requested together, so an
     * entry added here joins both the check and the request.
     */
    private String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
    /**
     * Message what 0 is the only code handled. It is posted with a one-second delay from every
     * success path and runs navigateToNextPage on the looper of the thread that created the
     * activity.
     */
    @SuppressLint("HandlerLeak")
    private Handler splashHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            if(msg.what == 0){
                navigateToNextPage();
            }
        }
    };
    /**
     * Opens this app's system details page, where the user can grant permissions by hand. Request
     * code 123 brings the return to onActivityResult, which checks the permissions again instead
     * of reading the result code.
     */
    private void openAppSettings(){

        Intent intent = new Intent( );
        intent.setAction( Settings.ACTION_APPLICATION_DETAILS_SETTINGS );

        intent.setData( Uri.fromParts( "package", this.getPackageName(), null ) );
        startActivityForResult(intent, 123);
    }
    /**
     * Returns false at the first permission that is not granted, so it is true only when every
     * entry is granted. It is only called behind SDK_INT >= M checks.
     */
    @RequiresApi(api = Build.VERSION_CODES.M)
    private boolean hasAllPermissions(){
        for(int i=0; i<this.permissions.length; i++){
            if(ContextCompat.checkSelfPermission(this, this.permissions[i]) != PackageManager.PERMISSION_GRANTED){
                return false;
            }
        }
        return true;
    }
    /**
     * Agreeing stores IS_AGREE before moving on to the permission check, so the dialog is not
     * shown on later launches. Cancelling closes the activity without storing anything.
     */
    private void showAgreementDialog(){
        final AgreementDialogFragment agreementDialog = new AgreementDialogFragment();
        agreementDialog.setListener(new AgreementDialogFragment.OnListener() {
            @Override
            public void onAgree() {
                agreementDialog.dismiss();
                SharedPrefsUtil.putBooleanPref(SplashActivity.this, GlobalContants.IS_AGREE, true);

                checkPermissionsThenProceed();
            }

            @Override
            public void onCancel() {
                agreementDialog.dismiss();
                finish();
            }
        });

        agreementDialog.show(getSupportFragmentManager(), "agreement");

    }

    /**
     * Shown after a system permission request comes back incomplete. It cannot be cancelled, so
     * the user must either open app settings or leave.
     */
    private void showPermissionRationale(){
        new AlertDialog.Builder( this )
            .setTitle("我们需要获取足够的信息来为您提供服务")
            .setMessage("设置路径：设置->应用->学生管理->权限" )
            .setPositiveButton("立即开启", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    openAppSettings();
                }
            })
            .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    finish();
                }
            } )
            .setCancelable(false)
            .show();
    }

    /**
     * Shown before any system request when permissions are missing. Its positive button starts the
     * request with code 321, whose result arrives in onRequestPermissionsResult.
     */
    private void showPermissionUnavailableDialog(){
        new AlertDialog.Builder( this )
                .setTitle("权限不可用")
                .setMessage("由于学生管理需要获取存储空间，电话信息；\n否则，您将无法正常使用学生管理" )
                .setPositiveButton("立即开启", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        requestPermissions();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                } )
                .setCancelable(false)
                .show();
    }

    /**
     * Back from app settings with code 123, the permissions are checked again. If all are granted,
     * navigation runs after one second; otherwise the activity finishes without showing another
     * dialog.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 123){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if(hasAllPermissions()){
                    splashHandler.sendEmptyMessageDelayed(0, 1000);
                }else{
                    finish();
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or the framework throws.
        this.requestWindowFeature( Window.FEATURE_NO_TITLE );
        setContentView(R.layout.welcome_activity);

        // On first launch the preference is absent and defaults to false, so the agreement dialog
        // is shown; after that, permission checking starts at once.
        if(!SharedPrefsUtil.getBooleanPref(this, GlobalContants.IS_AGREE, false)){
            showAgreementDialog();
        }else{
            checkPermissionsThenProceed();
        }
    }
    private void requestPermissions(){
        ActivityCompat.requestPermissions(SplashActivity.this, permissions, 321);
    }
    /**
     * The decision comes from hasAllPermissions over the whole set, not from grantResults. Any
     * permission still missing leads to the rationale dialog and from there to app settings.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult( requestCode, permissions, grantResults );
        if( requestCode == 321 ){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if(hasAllPermissions()){
                    splashHandler.sendEmptyMessageDelayed(0, 1000);
                }else{
                    showPermissionRationale();
                }
            }
        }
    }

    /**
     * This is the common entry point after the agreement. Below M, permissions are granted at
     * install, so it goes straight to the delayed navigation; on M and later, missing permissions
     * go through showPermissionUnavailableDialog first.
     */
    private void checkPermissionsThenProceed(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(hasAllPermissions()){
                splashHandler.sendEmptyMessageDelayed(0, 1000);
            }else{
                showPermissionUnavailableDialog();
            }
        }else{
            splashHandler.sendEmptyMessageDelayed(0, 1000);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending what-0 message, so a delayed navigation cannot start another screen
        // after this activity is destroyed, for example when the user backs out during the
        // one-second wait.
        splashHandler.removeMessages(0);
    }

    /**
     * Each branch starts exactly one activity, and LoginActivity gets the isFirst extra set to
     * true. finish() runs after any branch, so Back does not return to the splash screen.
     */
    protected void navigateToNextPage(){
        // 未显示过引导页时先进入引导页，否则按登录状态跳转
        if (!SharedPrefsUtil.getBooleanPref(this, GlobalContants.IS_USER_GUIDE_SHOWED, false)){
            startActivity(new Intent(this, GuideActivity.class));
        }
        else{
            if(GlobalContants.getLoginState(this)){
                startActivity(new Intent(this, MainActivity.class));
            }
            else{
                Intent toLogin = new Intent(this, LoginActivity.class);
                toLogin.putExtra("isFirst", true);
                startActivity(toLogin);
            }
        }
        finish();
    }


}
