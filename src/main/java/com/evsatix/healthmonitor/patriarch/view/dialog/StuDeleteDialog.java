/*
 * A two-button dialog whose title and button labels are given at construction and applied when the
 * dialog is created. onCreate calls init, which inflates the layout, sets the three texts, and
 * sets the width to 70% of the screen. Both buttons share one listener that picks the callback by
 * view id. setClickListener must be called before a button is tapped. Neither button closes the
 * dialog here, so the callbacks decide what happens next.
 */
package com.evsatix.healthmonitor.patriarch.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.coreui.R;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

public class StuDeleteDialog extends Dialog {

    private Context context;
    private String title;
    private String confirmButtonText;
    private String cancelButtonText;
    /**
     * Must be set before either button is tapped, since the click handler calls it without a null
     * check.
     */
    private ClickListenerInterface clickListenerInterface;

    public interface ClickListenerInterface {
        void doConfirm();
        void doCancel();
    }

    public StuDeleteDialog(Context context, String title, String confirmButtonText, String cancelButtonText) {
        super(context, 2131493215);
        this.context = context;
        this.title = title;
        this.confirmButtonText = confirmButtonText;
        this.cancelButtonText = cancelButtonText;
    }

    /**
     * Called from onCreate; calling it again replaces the content and attaches new listeners.
     */
    public void init() {
        View view = LayoutInflater.from(context).inflate(2131296322, null);
        setContentView(view);
        TextView titleText = (TextView) view.findViewById(R.id.title);
        TextView confirmButton = (TextView) view.findViewById(2131165250);
        TextView cancelButton = (TextView) view.findViewById(2131165239);
        titleText.setText(title);
        confirmButton.setText(confirmButtonText);
        cancelButton.setText(cancelButtonText);
        confirmButton.setOnClickListener(new ButtonClickListener());
        cancelButton.setOnClickListener(new ButtonClickListener());
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        DisplayMetrics d = context.getResources().getDisplayMetrics(); // 获取屏幕尺寸,除状态栏
        // Width is 70% of the screen, for example 756 px on a 1080 px screen.
        lp.width = (int) (d.widthPixels * 0.7); // 宽度设置为屏幕的0.7
        dialogWindow.setAttributes(lp);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    public void setClickListener(ClickListenerInterface clickListenerInterface) {
        this.clickListenerInterface = clickListenerInterface;
    }

    /**
     * One instance per button; the case ids match the ids looked up in init, and a click from any
     * other view does nothing.
     */
    private class ButtonClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            switch (id) {
                case 2131165250:
                    clickListenerInterface.doConfirm();
                    break;
                case 2131165239:
                    clickListenerInterface.doCancel();
                    break;
            }
        }
    }

}
