/*
 * Shows the user agreement and privacy text in a text screen, with the text read from an asset
 * file.
 */
package com.evsatix.healthmonitor.patriarch.activity.personal;

import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.evsatix.healthmonitor.patriarch.R;
import com.evsatix.healthmonitor.patriarch.base.BaseActivity;

import java.io.IOException;
import java.io.InputStream;

public class AgreementActivity extends BaseActivity{

    /**
     * Opens the given name plus ".txt" from assets, reads available() bytes with one read call and
     * decodes them as GBK. On IOException it prints the stack trace and returns an error message
     * instead of throwing, so the caller always gets text to show.
     */
    public static String readAssetFile(Context context, String file) {
        try {
            InputStream is = context.getAssets().open(file+".txt");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            return new String(buffer, "gbk");
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "读取错误，请检查文件名";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.common_text_activity );
        titleText.setText("用户协议和隐私政策");
        TextView tv = (TextView)findViewById(R.id.text_content);

        // The name "agreement" makes the asset read agreement.txt.
        tv.setText(readAssetFile(this, "agreement"));

    }
}
