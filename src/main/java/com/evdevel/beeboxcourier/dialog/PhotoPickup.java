/*
 * Shows a full-width sheet pinned to the bottom of the window and turns the camera and gallery
 * taps into the numbers 1 and 2 for the listener. The dialog is dismissed before the listener
 * runs, and the cancel button only dismisses without calling it.
 */
package com.evdevel.beeboxcourier.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.evdevel.beeboxcourier.R;

/**
 * Bottom sheet offering 拍照 (selectBtn(1)), 从相册选择 (selectBtn(2)) and 取消. Every button closes it.
 */
public class PhotoPickup extends Dialog implements View.OnClickListener {
    private ClickListener clickListener;

    public PhotoPickup(Context context) {
        super(context, R.style.Dialog);
        setContentView(R.layout.dialog_photo_pickup);
        // The window attributes are changed after the content is set, so the sheet spans the
        // screen width and is only as tall as its buttons.
        Window win = getWindow();
        WindowManager.LayoutParams lp = win.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        win.setAttributes(lp);
        win.setGravity(Gravity.BOTTOM);
        findViewById(R.id.photo_pickup_camera).setOnClickListener(this);
        findViewById(R.id.photo_pickup_gallery).setOnClickListener(this);
        findViewById(R.id.photo_pickup_cancel).setOnClickListener(this);
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void onClick(View v) {
        dismiss();
        switch (v.getId()) {
            case R.id.photo_pickup_camera:
                // A listener must be set before the camera or gallery button is tapped.
                clickListener.selectBtn(1);
                break;
            case R.id.photo_pickup_gallery:
                clickListener.selectBtn(2);
                break;
        }
    }

    public interface ClickListener {
        void selectBtn(int selectId);
    }
}
