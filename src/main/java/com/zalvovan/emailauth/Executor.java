/*
 * Dispatches a Request by its action code: SIGN_IN posts the email to the gateway's
 * emailauth/signin, and SHOW_RECOVERY_EMAIL opens a RecoveryEmailDialog on the stored activity. A
 * successful sign-in replaces the static token and values that getToken, getValues and the dialog
 * read. Every outcome, including early rejections, goes through answer, which posts the Response
 * to the request's callback on the main thread or drops it when there is no callback.
 */
package com.zalvovan.emailauth;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zalvovan.Result;
import com.zalvovan.base.PlatformDetails;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.Network;
import com.zalvovan.emailauth.uiview.RecoveryEmailDialog;
import com.zalvovan.util.Utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import kotlin.Unit;

/**
 * Runs the email-auth actions and keeps the signed-in account; each answer reaches the request's
 * callback on the main thread.
 */
public class Executor {
    /** Signs in by the email address of params "email". */
    public static final int SIGN_IN = 1;
    /** Shows the signed-in account's recovery email address. */
    public static final int SHOW_RECOVERY_EMAIL = 2;

    /**
     * signIn replaces this object rather than changing its fields, so a caller holding the old
     * token keeps seeing the old account.
     */
    private static EmailAuthToken token = new EmailAuthToken();
    /**
     * The signed-in account's "values" object as a map; the recovery dialog reads its "email"
     * entry.
     */
    private static Map<String, Object> values = new HashMap<>();

    public interface EmailAuthViewListener {
        void onResult(Response response);
    }

    /** 0 when the action started, 1 for an action this does not know. */
    public static int execute(Request request) {
        switch (request.action) {
            case SIGN_IN:
                signIn(request);
                return 0;
            case SHOW_RECOVERY_EMAIL:
                showRecoveryEmail(request);
                return 0;
            default:
                // An unknown action still answers the callback, with code -2, besides returning 1.
                answer(request, -2, "Unknown action: " + request.action, null);
                return 1;
        }
    }

    public static EmailAuthToken getToken() {
        return token;
    }

    public static Map<String, Object> getValues() {
        return values;
    }

    private static void signIn(Request request) {
        // A missing params map, a missing email entry and empty text all answer -3 without a
        // network call.
        Object email = request.params == null ? null : request.params.get("email");
        if (email == null || TextUtils.isEmpty(email.toString())) {
            answer(request, -3, "Email address is empty", null);
            return;
        }
        Network.request("POST", PlatformDetails.INSTANCE.getGatewayUrlAuth() + "emailauth/signin", Network.body("email", email),
                (result, response) -> {
                    Result checked = Network.check(result, response);
                    // The token and values are assigned only after the fields before them are
                    // read. A response missing accessToken, expiresIn or userKey therefore answers
                    // 196613 and leaves the previous account in place.
                    try {
                        if (checked.isSuccess()) {
                            EmailAuthToken signedIn = new EmailAuthToken();
                            signedIn.accessToken = response.getString("accessToken");
                            signedIn.expiresIn = response.getLong("expiresIn");
                            signedIn.userKey = response.getString("userKey");
                            values = Utils.toMap(response.getJSONObject("values"));
                            token = signedIn;
                            answer(request, 0, "Success", Collections.singletonMap("userKey", signedIn.userKey));
                        } else {
                            // A failed call passes on Network's failure code and message.
                            answer(request, checked.getCode(), checked.getMessage(), null);
                        }
                    } catch (JSONException e) {
                        answer(request, 196613, e.getMessage(), null);
                    }
                    return Unit.INSTANCE;
                });
    }

    private static void showRecoveryEmail(Request request) {
        Activity activity = ActivityManager.getInstance().getActivity();
        if (activity == null) {
            answer(request, -4, "No activity to show the view on", null);
            return;
        }
        // runOnUiThread runs the code at once on the UI thread and otherwise posts it. values is
        // read when it runs, and the dialog's Response goes through the same answer path.
        activity.runOnUiThread(() -> new RecoveryEmailDialog(activity, android.R.style.Theme_DeviceDefault_Light_Dialog,
                (String) values.get("email"), response -> answer(request, response)).show());
    }

    private static void answer(Request request, int resultCode, String resultMessage, Map<String, Object> resultData) {
        Response response = new Response();
        response.resultCode = resultCode;
        response.resultMessage = resultMessage;
        response.resultData = resultData;
        answer(request, response);
    }

    private static void answer(Request request, Response response) {
        if (request.callback != null) {
            // The answer is posted even from the main thread, so the callback never runs inside
            // execute or the network callback itself.
            new Handler(Looper.getMainLooper()).post(() -> request.callback.onReceived(response));
        }
    }
}
