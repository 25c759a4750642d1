/*
 * Part of the Android host stand-in (Robolectric): the platform's Toast.makeText gives an
 * app that targets SDK 29 or lower the text toast's view (a LinearLayout holding the
 * message), while Robolectric's gives none. Registered in robolectric.properties.
 */
package com.app.weike.stubs;

import android.content.Context;
import android.os.Build;
import android.widget.Toast;
import android.widget.ToastPresenter;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

@Implements(Toast.class)
public class ShadowTextToast extends ShadowToast {

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        Toast toast = ShadowToast.makeText(context, text, duration);
        if (context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.R) {
            toast.setView(ToastPresenter.getTextToastView(context, text));
        }
        return toast;
    }
}
