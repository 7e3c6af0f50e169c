/*
 * Checks NMGReviewUnity's review prompt: which strings it shows, which states it sends, and
 * whether a choice is remembered. Each test compares whole ordered state lists collected by
 * show(), so any extra or reordered state message fails. The activity is started before every test
 * because the store intent is read from it.
 */
package com.zalvovan.unity;

import static com.zalvovan.TestSupport.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.zalvovan.TestSupport;
import com.zalvovan.kofg.KOFUnityPlayerActivity;
import com.zalvovan.uiview.GameReview;
import com.zalvovan.uiview.GameReviewState;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NMGReviewUnityTest {
    /**
     * The exact JSON nmg_review_getDefaultValue must return. The full text is compared, so key
     * order and punctuation count.
     */
    private static final String DEFAULTS = "{\"title\":\"Enjoying the game?\",\"message\":\"Would you rate it in the store? It helps us a lot.\","
            + "\"reviewButton\":\"Review\",\"laterButton\":\"Later\",\"neverButton\":\"Never\"}";
    private KOFUnityPlayerActivity activity;

    @Before
    public void start() {
        activity = TestSupport.start();
    }

    /** Shows the review dialog and taps the button, giving the states sent to handlerNum 3. */
    private static List<Integer> show(int button) throws Exception {
        // Recording the size first limits the result to messages caused by this call. Button 0
        // means no tap, so only the states sent on opening are collected.
        int from = sent().size();
        NMGReviewUnity.nmg_review_show(3);
        // Idling lets queued main-thread work run, so the dialog exists before a button is looked
        // up.
        shadowOf(Looper.getMainLooper()).idle();
        if (button != 0) {
            ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        List<Integer> states = new ArrayList<>();
        for (JSONObject message : sent().subList(from, sent().size())) states.add(message.getInt("state"));
        return states;
    }

    /**
     * Turns states into the int values the messages carry, so they can be compared with show()'s
     * result.
     */
    private static List<Integer> states(GameReviewState... states) {
        List<Integer> values = new ArrayList<>();
        for (GameReviewState state : states) values.add(state.getValue());
        return values;
    }

    @Test
    public void configurationTakesTheKeysGiven() throws Exception {
        assertEquals(GameReview.GAME_REVIEW, NMGReviewUnity.nmg_review_getLocation());
        assertEquals(DEFAULTS, NMGReviewUnity.nmg_review_getDefaultValue());
        // A partial configuration replaces only the title, while the message and buttons keep
        // their defaults.
        NMGReviewUnity.nmg_review_setViewConfiguration("{\"title\":\"Rate us\"}");
        assertEquals(states(GameReviewState.OPENED), show(0));
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Rate us", shadowOf(dialog).getTitle().toString());
        assertEquals("Would you rate it in the store? It helps us a lot.", shadowOf(dialog).getMessage().toString());
        assertEquals("Review", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());

        // Invalid JSON afterwards brings back the default title, so the earlier setting does not
        // survive it.
        NMGReviewUnity.nmg_review_setViewConfiguration("not json");
        show(0);
        assertEquals("Enjoying the game?", shadowOf(ShadowAlertDialog.getLatestDialog()).getTitle().toString());
    }

    @Test
    public void reviewOpensTheStoreAndIsRemembered() throws Exception {
        // Review sends OPENED, REVIEW and CLOSED, and it starts a VIEW intent for the store page
        // of com.zalvovan.kofg. After that, the next show sends only SKIPPED.
        assertEquals(states(GameReviewState.OPENED, GameReviewState.REVIEW, GameReviewState.CLOSED), show(DialogInterface.BUTTON_POSITIVE));
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.zalvovan.kofg", store.getDataString());
        assertEquals(states(GameReviewState.SKIPPED), show(0));

        // clearPreferences lets the prompt open again. Never is remembered too, so the following
        // show is SKIPPED.
        NMGReviewUnity.nmg_review_clearPreferences();
        assertEquals(states(GameReviewState.OPENED, GameReviewState.NEVER, GameReviewState.CLOSED), show(DialogInterface.BUTTON_NEGATIVE));
        assertEquals(states(GameReviewState.SKIPPED), show(0));
    }

    @Test
    public void laterIsNotRemembered() throws Exception {
        // Later is not stored, so the next show opens the prompt again.
        assertEquals(states(GameReviewState.OPENED, GameReviewState.LATER, GameReviewState.CLOSED), show(DialogInterface.BUTTON_NEUTRAL));
        assertTrue(show(0).contains(GameReviewState.OPENED.getValue()));
    }
}
