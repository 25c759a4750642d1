/*
 * Signs in against the local approval server. A correct password stores the user's fields in the
 * preferences and opens the waiting list. A wrong password shows the failure toast, leaves the
 * screen open and stores nothing.
 */
package com.app.weike.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.app.weike.ServerTestCase;
import com.app.weike.approve.WaitForMeApproveActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends ServerTestCase {

    @Test
    public void signingInKeepsTheUserAndOpensTheList() throws Exception {
        MainActivity main = signIn("张三", "123456");
        assertEquals(WaitForMeApproveActivity.class.getName(), nextStarted(main).getComponent().getClassName());
        assertEquals("1", preference("userId"));
        assertEquals("1", preference("companyId"));
        assertEquals("张三", preference("userName"));
        assertEquals("upload/avatar/u1.png", preference("img"));
        // The token's value varies between runs, so only its length of 32 characters is checked.
        assertEquals(32, preference("token").length());
    }

    @Test
    public void aWrongPasswordStaysOnTheSignInScreen() throws Exception {
        MainActivity main = signIn("张三", "wrong");
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("登录失败，用户名或密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // preference() turns a missing key into the string "null", which shows that no token was
        // stored.
        assertEquals("null", preference("token"));
    }
}
