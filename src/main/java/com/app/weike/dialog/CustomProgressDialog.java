/*
 * A loading dialog that shows a message beside a frame animation, given as a drawable resource id
 * and started each time the dialog is shown.
 */
package com.app.weike.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.app.weike.weike.R;

/**
 * 加载中对话框：帧动画下显示提示文字
 */
public class CustomProgressDialog extends Dialog {

    private AnimationDrawable animation;

    public CustomProgressDialog(Context context, int theme, String message, int animId) {
        super(context, theme);
        setContentView(R.layout.dialog_custom_progress);
        ((TextView) findViewById(R.id.loading_message)).setText(message);
        ImageView loading_image = (ImageView) findViewById(R.id.loading_image);
        loading_image.setBackgroundResource(animId);
        // The animId resource must be an animation-list drawable, or this cast fails.
        animation = (AnimationDrawable) loading_image.getBackground();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The animation starts here, when the dialog is shown, rather than in the constructor,
        // because the view is not yet attached to a window there.
        animation.start();
    }
}
