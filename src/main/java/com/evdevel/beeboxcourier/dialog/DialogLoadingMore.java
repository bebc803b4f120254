/*
 * Loading dialog that cannot be closed by an outside touch. Its frame animation starts in the
 * constructor, and setDialogLabel replaces its text.
 */
package com.evdevel.beeboxcourier.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.evdevel.beeboxcourier.R;

public class DialogLoadingMore extends Dialog {
    private ImageView animation;
    private TextView loadingLabel;

    public DialogLoadingMore(Context context) {
        super(context, R.style.Dialog);
        setContentView(R.layout.dialog_loading_more_layout);
        setCanceledOnTouchOutside(false);

        this.loadingLabel = (TextView) findViewById(R.id.loading_text);
        this.animation = (ImageView) findViewById(R.id.src_animation);
        // The cast requires the ImageView's drawable in the layout to be an AnimationDrawable, or
        // a ClassCastException is thrown here. The animation is started only once, in this
        // constructor.
        AnimationDrawable animationDrawable = (AnimationDrawable) animation.getDrawable(); // 获取动画
        animationDrawable.start(); // 启动动画
    }

    public void setDialogLabel(String label){
        loadingLabel.setText(label);
    }


}
