/*
 * Checks that MyLaunchApproveAdapter, given a list of maps, fills each row's text views from the
 * map keys. It also checks that a row whose map has no "image" entry falls back to the default
 * avatar. The test runs a bare Activity under Robolectric and initialises xUtils with its
 * Application before the adapter is built.
 */
package com.app.weike.approve.adapter;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.app.weike.weike.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.xutils.x;

@RunWith(RobolectricTestRunner.class)
public class MyLaunchApproveAdapterTest {

    /**
     * Builds one row map with the keys the adapter reads. The id is the code's last three
     * characters, so "TY20240305001" gives "001". A null image leaves the "image" key out entirely
     * rather than storing null.
     */
    private static Map<String, Object> row(String code, String state, String image) {
        Map<String, Object> map = new HashMap<>();
        map.put("approvaloder", code);
        map.put("approvaloderName", "张三");
        map.put("approvaloderId", code.substring(code.length() - 3));
        map.put("crateTime", "2024-03-05 10:10");
        map.put("state", state);
        if (image != null) {
            map.put("image", image);
        }
        return map;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void rowsShowTheirTextsAndTheDefaultAvatarWithoutAnImage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        x.Ext.init(activity.getApplication());
        List<Map<String, Object>> data = new ArrayList<>();
        data.add(row("TY20240305001", "审批中", "upload/avatar/u1.png"));
        data.add(row("CG20240306001", "审批通过", null));
        MyLaunchApproveAdapter adapter = new MyLaunchApproveAdapter(activity, data);
        ListView parent = new ListView(activity);
        assertEquals(2, adapter.getCount());
        // Each row is built with a null convertView, so every check runs against a freshly
        // inflated view.
        for (int i = 0; i < 2; i++) {
            View view = adapter.getView(i, null, parent);
            Map<String, Object> expected = data.get(i);
            assertEquals(expected.get("approvaloder"), text(view, R.id.list_my_launch_approve_ltem_tv_approvaloder));
            assertEquals("张三", text(view, R.id.list_my_launch_approve_ltem_tv_name));
            assertEquals(expected.get("approvaloderId"), text(view, R.id.list_my_launch_approve_ltem_tv_approvaloderId));
            assertEquals("2024-03-05 10:10", text(view, R.id.list_my_launch_approve_ltem_tv_time));
            // The map's "state" entry is expected in the filtrationType view, not in a view named
            // after state.
            assertEquals(expected.get("state"), text(view, R.id.list_my_launch_approve_item_filtrationType));
        }
        // Row 1 was created without an image. Its avatar must be the drawable made from
        // R.mipmap.moren_user, which the Robolectric shadow records as the resource it was created
        // from.
        ImageView avatar = adapter.getView(1, null, parent).findViewById(R.id.wait_for_me_approve_itme_iv);
        assertEquals(R.mipmap.moren_user, shadowOf(avatar.getDrawable()).getCreatedFromResId());
    }
}
