/*
 * Checks NMGTermsOfServiceUnity: the terms dialog, the push consents set before it, the answers
 * kept for each location, and the execute requests answered through a registered listener. Dialogs
 * appear only after the main looper runs, so dialog() and state() idle it before reading. tap()
 * clicks a row of the dialog's list, and state() reads the state from the message last() returns.
 * execute answers go to the handler set by setTermsOfServiceListener, not to one passed with each
 * call.
 */
package com.zalvovan.unity;

import static com.zalvovan.TestSupport.last;
import static com.zalvovan.TestSupport.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.ListView;

import com.zalvovan.TestSupport;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.uiview.TermsOfService;
import com.zalvovan.uiview.TermsOfServiceState;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class NMGTermsOfServiceUnityTest {
    @Before
    public void start() {
        TestSupport.start();
    }

    /**
     * Idling first lets the show request produce its dialog, which is then taken as the latest
     * AlertDialog.
     */
    private static AlertDialog dialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /**
     * Clicks the row at position item through Robolectric's list shadow, the same way a user tap
     * reaches the dialog's item listener.
     */
    private static void tap(AlertDialog dialog, int item) {
        ListView list = dialog.getListView();
        shadowOf(list).performItemClick(item);
    }

    /**
     * Idles first because the state message may only be sent once queued work runs.
     */
    private static int state() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        return last().getInt("state");
    }

    @Test
    public void locationConstantsAreDistinct() {
        Set<Integer> locations = new HashSet<>();
        // The four location values must all differ. A duplicate would shrink the set below 4.
        locations.add(NMGTermsOfServiceUnity.nmg_terms_of_service_get_terms_of_service());
        locations.add(NMGTermsOfServiceUnity.nmg_terms_of_service_get_location_info());
        locations.add(NMGTermsOfServiceUnity.nmg_terms_of_service_get_coppa());
        locations.add(NMGTermsOfServiceUnity.nmg_terms_of_service_get_buy_limit());
        assertEquals(4, locations.size());
    }

    @Test
    public void agreeingStoresTheChecksAndPushConsents() throws Exception {
        // With initial push values 1 and 0, the list has four rows, with the notice row checked
        // and the game row unchecked. Setting both to 2 in the next test leaves only two rows.
        NMGTermsOfServiceUnity.nmg_tos_set_initial_push_allow(1, 0, 2);
        NMGTermsOfServiceUnity.nmg_terms_of_service_show(5);
        AlertDialog dialog = dialog();
        assertEquals(TermsOfServiceState.OPENED.getValue(), state());
        ListView list = dialog.getListView();
        assertEquals(4, list.getCount());
        assertTrue(list.isItemChecked(2));
        assertFalse(list.isItemChecked(3));

        // Only row 0 is tapped, so TOS becomes true and PRIVACY stays false, while the push rows
        // keep their initial checks. The agreement map lists all four in row order.
        tap(dialog, 0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(TermsOfServiceState.CLOSED.getValue(), state());
        JSONObject closed = last();
        assertEquals(0, closed.getInt("resultCode"));
        assertEquals("{\"TOS\":true,\"PRIVACY\":false,\"noticeAllow\":true,\"gameAllow\":false}",
                closed.getJSONObject("agreementMap").toString());

        // Once agreed, TOS reports status 1. An unknown key such as NOPE fails.
        NMGTermsOfServiceUnity.nmg_terms_of_service_getSingleTermsStatus("TOS", 7);
        assertEquals(0, last().getInt("resultCode"));
        assertEquals(1, last().getInt("status"));
        NMGTermsOfServiceUnity.nmg_terms_of_service_getSingleTermsStatus("NOPE", 7);
        assertNotEquals(0, last().getInt("resultCode"));
    }

    @Test
    public void backCancelsAndFailuresReport() throws Exception {
        NMGTermsOfServiceUnity.nmg_tos_set_initial_push_allow(2, 2, 2);
        NMGTermsOfServiceUnity.nmg_terms_of_service_show(5);
        AlertDialog dialog = dialog();
        assertEquals(2, dialog.getListView().getCount());
        // Back closes the dialog with a non-zero result code and no agreementMap.
        dialog.onBackPressed();
        assertEquals(TermsOfServiceState.CLOSED.getValue(), state());
        assertNotEquals(0, last().getInt("resultCode"));
        assertFalse(last().has("agreementMap"));

        // An unknown location name gives FAILED and echoes the name back in resultData.
        NMGTermsOfServiceUnity.nmg_terms_of_service_show("NOPE", 8);
        assertEquals(TermsOfServiceState.FAILED.getValue(), state());
        assertEquals("NOPE", last().getString("resultData"));

        // With no current activity set in ActivityManager, showing the dialog also gives FAILED.
        ActivityManager.getInstance().setActivity(null);
        NMGTermsOfServiceUnity.nmg_terms_of_service_show(5);
        assertEquals(TermsOfServiceState.FAILED.getValue(), state());
    }

    @Test
    public void coppaAndBuyLimitLocationsKeepTheirAnswers() throws Exception {
        // COPPA status is -1 until the COPPA location is answered, and 1 once row 0 is tapped and
        // confirmed.
        assertEquals(-1, NMGTermsOfServiceUnity.nmg_terms_of_service_getCoppaStatus());
        NMGTermsOfServiceUnity.nmg_terms_of_service_show(TermsOfService.COPPA, 9);
        AlertDialog dialog = dialog();
        assertEquals(TermsOfServiceState.OPENED.getValue(), state());
        tap(dialog, 0);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(TermsOfServiceState.CLOSED.getValue(), state());
        assertEquals(1, NMGTermsOfServiceUnity.nmg_terms_of_service_getCoppaStatus());

        NMGTermsOfServiceUnity.nmg_terms_of_service_getBuyLimitLevel(10);
        assertEquals(0, last().getInt("buyLimitLevel"));
        NMGTermsOfServiceUnity.nmg_terms_of_service_show(TermsOfService.BUY_LIMIT, 9);
        // The buy-limit dialog closes on a single tap, with no confirm button. Tapping row 1 moves
        // the stored level from 0 to 2.
        tap(dialog(), 1);
        assertEquals(TermsOfServiceState.CLOSED.getValue(), state());
        NMGTermsOfServiceUnity.nmg_terms_of_service_getBuyLimitLevel(10);
        assertEquals(2, last().getInt("buyLimitLevel"));
    }

    @Test
    public void executeAnswersThroughTheListener() throws Exception {
        // Registers handler 6. Each execute answer carries that handler number, the request type
        // and a responseDictionary with its own result.
        NMGTermsOfServiceUnity.nmg_terms_of_service_setTermsOfServiceListener(6);
        assertEquals(0, NMGTermsOfServiceUnity.nmg_terms_of_service_execute(TermsOfService.REQUEST_SET_STATUSES, "{\"TOS\":false}"));
        JSONObject message = last();
        assertEquals(6, message.getInt("handlerNum"));
        assertEquals(TermsOfService.REQUEST_SET_STATUSES, message.getInt("responseType"));
        assertEquals(0, message.getJSONObject("responseDictionary").getJSONObject("result").getInt("code"));
        assertFalse(message.getJSONObject("responseDictionary").getBoolean("TOS"));

        // A null argument is accepted for the get request. After TOS was set to false, its status
        // reads 0 both here and through getSingleTermsStatus.
        NMGTermsOfServiceUnity.nmg_terms_of_service_execute(TermsOfService.REQUEST_GET_STATUSES, null);
        assertEquals("{\"TOS\":0}", without(last().getJSONObject("responseDictionary"), "result"));
        NMGTermsOfServiceUnity.nmg_terms_of_service_getSingleTermsStatus("TOS", 7);
        assertEquals(0, last().getInt("status"));

        int count = sent().size();
        // An unknown request type returns non-zero and sends nothing to the listener.
        assertNotEquals(0, NMGTermsOfServiceUnity.nmg_terms_of_service_execute(99, "{}"));
        assertEquals(count, sent().size());
        // Remove returns true only while a listener is registered, so the second call returns
        // false.
        assertTrue(NMGTermsOfServiceUnity.nmg_terms_of_service_removeTermsOfServiceListener());
        assertFalse(NMGTermsOfServiceUnity.nmg_terms_of_service_removeTermsOfServiceListener());
    }

    /**
     * Strips one key so the remaining statuses can be compared as a whole string. It changes the
     * object passed in.
     */
    private static String without(JSONObject json, String key) {
        json.remove(key);
        return json.toString();
    }
}
