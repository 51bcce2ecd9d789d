/*
 * Shows a title and message with one confirm button in a dialog 85% of screen width, for example
 * 918 px on a 1080 px screen. setTitle and setContent fill the text after construction. The
 * confirm button calls dismiss, which also clears the dialog reference, so each instance is shown
 * once.
 */
package com.evsatix.healthmonitor.patriarch.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.evsatix.healthmonitor.patriarch.R;

public class RequestAlertDialog {
    private TextView tv_title, tv_content, tv_sure;
    private Context context;
    private Dialog dialog;

    public RequestAlertDialog(Context context) {
        this.context = context;
        dialog = new Dialog(this.context, R.style.Theme);
        View view = LayoutInflater.from(context).inflate(R.layout.view_dialog_request, null);
        // The content comes from the layout id, so the lookups below search the dialog's own
        // content.
        dialog.setContentView(R.layout.view_dialog_request);
        Window dialogWindow = dialog.getWindow();
        DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕尺寸,除状态栏
        WindowManager.LayoutParams p = dialogWindow.getAttributes();
        p.width = (int) (d.widthPixels * 0.85); // 宽度设置为屏幕的0.85
        dialogWindow.setAttributes(p);
        //设置初始化
        tv_content = (TextView) dialog.findViewById(R.id.tv_content);
        tv_title = (TextView) dialog.findViewById(R.id.tv_title);
        tv_sure = (TextView) dialog.findViewById(2131165538);
        tv_sure.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }

    public void show() {
        dialog.show();
    }

    /**
     * Does nothing when the dialog is not showing. cancel is used rather than dismiss, so any
     * cancel listener on the dialog also runs. Clearing the reference means the instance no longer
     * holds a dialog after this.
     */
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
            dialog = null;
        }
    }

    public boolean isShowing() {
        return dialog.isShowing();
    }

    public void setContent(String content) {
        tv_content.setText(content);
    }

    public void setTitle(String title) {
        tv_title.setText(title);
    }

}
