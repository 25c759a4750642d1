/*
 * Shows one attachment full size, loading it from the image host plus the relative path passed in
 * the "ss" extra.
 */
package com.app.weike.approve;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

import com.app.weike.util.Util;
import com.app.weike.weike.R;

import org.xutils.image.ImageOptions;
import org.xutils.x;

/**
 * 查看附件大图
 */
public class PictureSetActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        x.Ext.init(getApplication());
        setContentView(R.layout.activity_picture_set);
        ImageView picture_set_iv = (ImageView) findViewById(R.id.picture_set_iv);
        // The intent must carry extras with "ss", a relative path such as upload/attach/att2.png.
        String ss = getIntent().getExtras().getString("ss");
        // The same drawable serves while loading and on failure, so a failed load keeps showing
        // the placeholder.
        ImageOptions options = new ImageOptions.Builder().setLoadingDrawableId(R.mipmap.yjz)
                .setFailureDrawableId(R.mipmap.yjz).build();
        x.image().bind(picture_set_iv, Util.UrlImage + ss, options);
    }
}
