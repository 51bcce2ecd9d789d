/*
 * A full-width popup whose three buttons all share one click listener from the caller, which tells
 * them apart by view id and decides what each does, dismissing included.
 */
package com.evsatix.healthmonitor.patriarch.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.evsatix.healthmonitor.patriarch.R;

/**
 * Bottom popup with take photo, pick from album and cancel; every button goes to the caller's
 * listener, which dismisses the popup.
 */
public class SelectPicPopupWindow extends PopupWindow {

    public SelectPicPopupWindow(Context context, View.OnClickListener itemsOnClick) {
        // Inflating with no parent leaves the size to the width and height passed here, and the
        // last argument makes the popup focusable so it takes key events such as back.
        super(LayoutInflater.from(context).inflate(R.layout.popup_select_pic, null),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        View view = getContentView();
        view.findViewById(R.id.btn_take_photo).setOnClickListener(itemsOnClick);
        view.findViewById(R.id.btn_pick_photo).setOnClickListener(itemsOnClick);
        view.findViewById(R.id.btn_cancel).setOnClickListener(itemsOnClick);
        setBackgroundDrawable(new ColorDrawable());
    }
}
