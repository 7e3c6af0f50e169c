/*
 * Runs KOFUnityPlayerActivity under Robolectric and checks what it does through log entries,
 * window state and return values rather than its fields. Each test starts the activity through
 * TestSupport.start() or a Robolectric controller. It then reads ShadowLog entries under the
 * NmssSa and PlayGames tags, the decor view's flags and children, and the values the activity
 * hands back. The Play Games test depends on call order: the main looper is idled after each
 * setPopupGPGS call, so anything queued on the main thread has run before the logs are read.
 */
package com.zalvovan.kofg;

import static com.zalvovan.TestSupport.logged;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.GameManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.zalvovan.TestSupport;
import com.zalvovan.core.ActivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class KOFUnityPlayerActivityTest {
    @Test
    public void startSetsUpAntiCheatSessionFlagsAndPlayGames() {
        KOFUnityPlayerActivity activity = TestSupport.start();
        // The very first NmssSa entry must be the init line naming this activity class, so any
        // NmssSa entry written earlier during startup would break this check.
        assertEquals("init " + KOFUnityPlayerActivity.class.getName(), ShadowLog.getLogsForTag("NmssSa").get(0).msg);
        assertEquals(activity, ActivityManager.getInstance().getActivity());
        int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
        int wanted = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        // Masking with the wanted bits checks only that all three immersive flags are set, so
        // other visibility bits may be present as well.
        assertEquals(wanted, flags & wanted);
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        // The last child of the decor view is taken as the popup container. It must be a plain
        // FrameLayout with WRAP_CONTENT width, so adding another decor child after it would make
        // this check read the wrong view.
        View popup = decor.getChildAt(decor.getChildCount() - 1);
        assertEquals(FrameLayout.class, popup.getClass());
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, popup.getLayoutParams().width);
        // logged() only checks that an entry is present. Both the unauthenticated check and the
        // signIn entry must appear after a fresh start, but their order is not checked here.
        assertTrue(logged("PlayGames", "isAuthenticated false"));
        assertTrue(logged("PlayGames", "signIn"));
    }

    @Test
    public void lifecycleReachesAntiCheatAndSession() {
        // addGameService runs before the activity is built, so it is already in effect when
        // setup() drives the lifecycle.
        TestSupport.addGameService();
        ActivityController<KOFUnityPlayerActivity> controller = Robolectric.buildActivity(KOFUnityPlayerActivity.class).setup();
        controller.pause().resume();
        assertTrue(logged("NmssSa", "onPause"));
        // setup() already resumes once, so the extra pause and resume give two onResume entries in
        // total under NmssSa, next to the single onPause.
        assertEquals(2, ShadowLog.getLogsForTag("NmssSa").stream().filter(i -> i.msg.equals("onResume")).count());
        Intent intent = new Intent("next");
        // After newIntent the activity's getIntent() must return the new intent rather than the
        // launch intent.
        controller.newIntent(intent);
        assertEquals(intent, controller.get().getIntent());
    }

    @Test
    public void playGamesPopupFlags() {
        KOFUnityPlayerActivity activity = TestSupport.start();
        // Clearing the log separates the startup entries from those of the first setPopupGPGS
        // call.
        ShadowLog.clear();
        activity.setPopupGPGS();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logged("PlayGames", "isAuthenticated true"));
        ShadowLog.clear();
        activity.setPopupGPGS();
        shadowOf(Looper.getMainLooper()).idle();
        // While authenticated, a second setPopupGPGS call logs nothing under PlayGames. Only after
        // disconnectGPGS does the next call log the isAuthenticated check again.
        assertTrue(ShadowLog.getLogsForTag("PlayGames").isEmpty());
        activity.disconnectGPGS();
        activity.setPopupGPGS();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(logged("PlayGames", "isAuthenticated true"));

        Intent signIn = new Intent("signIn");
        activity.startActivityForResult(signIn, 7);
        // Result code 10001 for request 7 makes checkDisconnectGPGS return true once. The next
        // call returns false, so reading the flag also clears it.
        shadowOf(activity).receiveResult(signIn, 10001, null);
        assertTrue(activity.checkDisconnectGPGS());
        assertFalse(activity.checkDisconnectGPGS());
        activity.startActivityForResult(signIn, 7);
        // RESULT_OK for the same request leaves checkDisconnectGPGS false.
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, null);
        assertFalse(activity.checkDisconnectGPGS());
    }

    @Test
    public void valuesForUnity() {
        KOFUnityPlayerActivity activity = TestSupport.start();
        assertEquals("SEOUL", activity.getCityCode());
        assertEquals("kofg-appkey", activity.getISKey());
        GameManager gameManager = (GameManager) activity.getSystemService(Context.GAME_SERVICE);
        // The expected mode is taken from the system GameManager, so getGamemode is tied to what
        // the platform reports, which is GAME_MODE_STANDARD under Robolectric.
        assertEquals(GameManager.GAME_MODE_STANDARD, gameManager.getGameMode());
        assertEquals(GameManager.GAME_MODE_STANDARD, activity.getGamemode());
        // Both the true and the false form of getAvailableSpace must give a non-zero amount.
        assertNotEquals(0, activity.getAvailableSpace(true));
        assertNotEquals(0, activity.getAvailableSpace(false));
    }

    @Test
    public void onlyTouchDownGoesToAntiCheat() {
        KOFUnityPlayerActivity activity = TestSupport.start();
        // The obtain arguments are downTime, eventTime, action, x, y and metaState. onTouchEvent
        // returns true for ACTION_DOWN, and only that action writes a GetPoint entry with its
        // coordinates, so the ACTION_UP at 5,6 must leave no entry.
        assertTrue(activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 3f, 4f, 0)));
        activity.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5f, 6f, 0));
        assertTrue(logged("NmssSa", "GetPoint 3.0 4.0"));
        assertFalse(logged("NmssSa", "GetPoint 5.0 6.0"));
    }
}
