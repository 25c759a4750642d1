/*
 * Opens the notice detail screen for notice "1" after a sign-in whose started Intent is ignored.
 * The first test checks the title, range, release time and HTML body with its picture, then the
 * back button. The second test stops the server before the screen is built and expects the failure
 * message.
 */
package com.app.weike.customerannouncement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.TextView;

import com.app.weike.ServerTestCase;
import com.app.weike.weike.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class NoticeContentTest extends ServerTestCase {

    @Test
    public void aNoticeShowsItsTextAndPicture() throws Exception {
        nextStarted(signIn("张三", "123456"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoticeContentActivity.class);
        intent.putExtra("contextId", "1");
        NoticeContentActivity notice = Robolectric.buildActivity(NoticeContentActivity.class, intent).setup().get();
        TextView content = notice.findViewById(R.id.notice_content_content_tv);
        // Only the body text is waited on; the other fields are asserted once the body has
        // arrived.
        waitFor(() -> content.getText().toString().contains("4月4日至6日放假"));
        assertEquals("关于清明节放假的通知", text(notice, R.id.notice_content_noticeTitle_tv));
        assertEquals("全体员工", text(notice, R.id.notice_content_deptrange_tv));
        assertEquals("2024-03-28 10:00", text(notice, R.id.notice_content_releaseTime_tv));
        // The body is rendered HTML, so its text is a Spanned. The first ImageSpan's drawable must
        // end 200 pixels past its intrinsic width: for example, an intrinsic width of 100 must
        // give a right bound of 300.
        Spanned html = (Spanned) content.getText();
        Drawable picture = html.getSpans(0, html.length(), ImageSpan.class)[0].getDrawable();
        assertEquals(picture.getIntrinsicWidth() + 200, picture.getBounds().right);

        notice.findViewById(R.id.notice_content_back).performClick();
        assertTrue(notice.isFinishing());
    }

    @Test
    public void aNoticeThatCannotLoadSaysSo() throws Exception {
        nextStarted(signIn("张三", "123456"));
        // The server is stopped after sign-in but before the screen is built, so only the notice
        // request fails.
        server.stop();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoticeContentActivity.class);
        intent.putExtra("contextId", "1");
        Robolectric.buildActivity(NoticeContentActivity.class, intent).setup();
        waitForFailure("加载失败");
    }
}
