/*
 * Drives NMGEmailAuthUnity's static entry points as a caller would and checks the JSON answers
 * they send back. Each action starts with nmg_emailauth_execute, which returns 0 once the request
 * is accepted. The answer arrives later, so tests call settle() before reading last(). In that
 * answer, handlerNum echoes the number passed in, and the response object holds resultCode,
 * resultMessage and resultData. start() brings up the activity and the gateway before every test.
 */
package com.zalvovan.unity;

import static com.zalvovan.TestSupport.last;
import static com.zalvovan.TestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.TextView;

import com.zalvovan.TestSupport;
import com.zalvovan.emailauth.Executor;
import com.zalvovan.res.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NMGEmailAuthUnityTest {
    @Before
    public void start() {
        TestSupport.start();
        TestSupport.startGateway();
    }

    /**
     * Reads the response object from the message last() returns. Call settle() first, or an
     * earlier answer is read.
     */
    private static JSONObject response() throws Exception {
        return last().getJSONObject("response");
    }

    private static Dialog showRecoveryEmail() {
        // Opening the recovery dialog returns 0 straight away. The handler number 5 is what the
        // dialog's later answer carries, not the number of the request that opened it.
        assertEquals(0, NMGEmailAuthUnity.nmg_emailauth_execute(Executor.SHOW_RECOVERY_EMAIL, "{}", 5));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void signInKeepsTheAccountAndTheDialogShowsItsEmail() throws Exception {
        // Before any sign-in the token JSON holds empty strings and zero expiry. The whole string
        // is compared, so the key order accessToken, expiresIn, userKey matters too.
        assertEquals("{\"accessToken\":\"\",\"expiresIn\":0,\"userKey\":\"\"}", NMGEmailAuthUnity.nmg_emailauth_getToken());
        assertEquals(0, NMGEmailAuthUnity.nmg_emailauth_execute(Executor.SIGN_IN, "{\"email\":\"a@b.c\"}", 4));
        settle();
        assertEquals(4, last().getInt("handlerNum"));
        assertEquals(0, response().getInt("resultCode"));
        // The userKey from the sign-in answer must match the one getToken reports afterwards,
        // along with a non-empty access token and an expiry of 3600.
        String userKey = response().getJSONObject("resultData").getString("userKey");

        JSONObject token = new JSONObject(NMGEmailAuthUnity.nmg_emailauth_getToken());
        assertFalse(token.getString("accessToken").isEmpty());
        assertEquals(3600, token.getLong("expiresIn"));
        assertEquals(userKey, token.getString("userKey"));
        String accessToken = token.getString("accessToken");
        // No log entry under any tag may contain the access token.
        assertTrue(ShadowLog.getLogs().stream().noneMatch(item -> item.msg.contains(accessToken)));
        // getValues takes a JSON array of keys and returns only the keys it holds, so the unknown
        // key x is left out.
        assertEquals("{\"email\":\"a@b.c\"}", NMGEmailAuthUnity.nmg_emailauth_getValues("[\"email\",\"x\"]"));

        Dialog dialog = showRecoveryEmail();
        assertEquals("a@b.c", ((TextView) dialog.findViewById(R.id.nm_email_auth_recovery_email_address)).getText().toString());
        // Only the fullscreen and hide-navigation bits are checked on the dialog's own decor view,
        // not on the activity's.
        int flags = dialog.getWindow().getDecorView().getSystemUiVisibility();
        assertEquals(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION,
                flags & (View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION));
        // Confirm answers on handler 5, the number given when the dialog was opened, with
        // resultCode 0 and message show, and it dismisses the dialog.
        dialog.findViewById(R.id.nm_email_auth_recovery_confirm).performClick();
        settle();
        assertEquals(5, last().getInt("handlerNum"));
        assertEquals(0, response().getInt("resultCode"));
        assertEquals("show", response().getString("resultMessage"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void closeAndBackCancelTheDialog() throws Exception {
        Dialog dialog = showRecoveryEmail();
        dialog.findViewById(R.id.nm_email_auth_recovery_close).performClick();
        settle();
        assertEquals("user cancel", response().getString("resultMessage"));
        // Close reports resultCode -1 with message user cancel. Back gives the same -1, so both
        // count as a cancel and both dismiss the dialog.
        assertEquals(-1, response().getInt("resultCode"));
        assertFalse(dialog.isShowing());

        dialog = showRecoveryEmail();
        dialog.onBackPressed();
        settle();
        assertEquals(-1, response().getInt("resultCode"));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void badRequestsAnswerFailures() throws Exception {
        // execute still returns 0 for an empty email. The failure only shows up later in the
        // response.
        assertEquals(0, NMGEmailAuthUnity.nmg_emailauth_execute(Executor.SIGN_IN, "{\"email\":\"\"}", 6));
        settle();
        assertNotEquals(0, response().getInt("resultCode"));

        // Input that is not JSON is handled like a missing email and is answered with the message
        // Email address is empty on handler 7.
        assertEquals(0, NMGEmailAuthUnity.nmg_emailauth_execute(Executor.SIGN_IN, "not json", 7));
        settle();
        assertEquals(7, last().getInt("handlerNum"));
        assertEquals("Email address is empty", response().getString("resultMessage"));

        // An unknown action number such as 99 is refused at once with a non-zero return, and it is
        // also answered on handler 8 with an Unknown action message.
        assertNotEquals(0, NMGEmailAuthUnity.nmg_emailauth_execute(99, "{}", 8));
        settle();
        assertEquals(8, last().getInt("handlerNum"));
        assertNotEquals(0, response().getInt("resultCode"));
        assertTrue(response().getString("resultMessage").contains("Unknown action"));
    }
}
