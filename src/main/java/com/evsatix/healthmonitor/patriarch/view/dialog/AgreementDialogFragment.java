/*
 * Shows an agreement prompt as a dialog fragment whose text links to the agreement page and whose
 * agree and cancel buttons report the user's choice to a listener. onCreateView builds the
 * content, removes the title and makes the window background transparent. onStart, which runs once
 * the dialog exists, sizes the window, centers it and makes it non-cancelable. Neither button
 * dismisses the dialog here, so what follows a choice is up to the listener given through
 * setListener.
 */
package com.evsatix.healthmonitor.patriarch.view.dialog;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.evsatix.healthmonitor.patriarch.R;
import com.evsatix.healthmonitor.patriarch.activity.personal.AgreementActivity;

public class AgreementDialogFragment extends DialogFragment {

    /**
     * May be null, and then both button taps do nothing.
     */
    private OnListener listener;

    /**
     * Precondition: the tip string must have at least 58 characters, since setSpan throws for a
     * range past its end. Character 51 sits inside the clickable range but is not colored.
     */
    private SpannableString getClickableSpan() {
        final SpannableString sps = new SpannableString(getContext().getString(R.string.agreement_tip));
        // characters 45 to 58 open the agreement page; both parts of it are shown in red
        sps.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                startActivity(new Intent(getContext(), AgreementActivity.class));
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // Not calling super skips the default link color and underline, so the red spans
                // alone decide how the link looks.
                ds.setUnderlineText(false);
            }
        }, 45, 58, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        sps.setSpan(new ForegroundColorSpan(Color.RED), 45, 51, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sps.setSpan(new ForegroundColorSpan(Color.RED), 52, 58, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return sps;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Asking for no title here works because the dialog has been created but has no content
        // yet; requesting a window feature after content is added throws.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // A transparent window background lets the layout's own background and edges show instead
        // of the theme's frame.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View v = inflater.inflate(R.layout.dialog_agreement_layout, container, false);
        TextView contentText = (TextView) v.findViewById(2131165501);
        contentText.setText(getClickableSpan());
        // Without a link movement method, taps on the text never reach the clickable span.
        contentText.setMovementMethod(LinkMovementMethod.getInstance());

        v.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        v.findViewById(R.id.btn_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAgree();
                }
            }
        });
        return v;
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Width is 80% of the screen, for example 1080 px becomes 864 px; height follows the
            // content.
            dialog.getWindow().setLayout((int) (dm.widthPixels * 0.8), WindowManager.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setGravity(Gravity.CENTER);
            // With cancel disabled, the back key and taps outside do not close the dialog, so a
            // button press is the only way to give an answer.
            dialog.setCancelable(false);
        }
    }

    public interface OnListener {
        void onAgree();

        void onCancel();
    }

    public void setListener(OnListener listener) {
        this.listener = listener;
    }
}
