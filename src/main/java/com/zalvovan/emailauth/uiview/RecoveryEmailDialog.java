package com.zalvovan.emailauth.uiview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.zalvovan.Log;
import com.zalvovan.emailauth.EmailAuthUtil;
import com.zalvovan.emailauth.Executor;
import com.zalvovan.emailauth.Response;
import com.zalvovan.util.Utils;

import kotlin.Pair;

/**
 * Confirmation dialog that reports to the listener: close and back report -1 "user cancel",
 * confirm reports 0 "show". The listener is always called before the dialog is dismissed.
 */
public class RecoveryEmailDialog extends Dialog {
    private static final String TAG = RecoveryEmailDialog.class.getName();

    private Activity activity;
    private String emailAddress;
    private Executor.EmailAuthViewListener listener;
    private final Pair<Boolean, Boolean> activitySystemBarsVisibility;

    public RecoveryEmailDialog(Activity activity, int themeResId, String emailAddress, Executor.EmailAuthViewListener listener) {
        super(activity, themeResId);
        this.activity = activity;
        this.emailAddress = emailAddress;
        this.listener = listener;

        Window window = getWindow();
        if (window != null) {
            // requestFeature must run before any content is set, so it happens here rather than in
            // onCreate, which calls setContentView.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            int resourceId = Utils.getDrawableId(activity.getApplicationContext(), "nm_email_auth_background_color");
            window.setBackgroundDrawableResource(resourceId);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        }
        // Captures the activity's current system bar visibility so the dialog shows or hides the
        // bars the same way. The value is kept for onWindowFocusChanged.
        activitySystemBarsVisibility = EmailAuthUtil.INSTANCE.getSystemBarsVisibility(activity.getWindow());
        EmailAuthUtil.INSTANCE.setSystemBarsVisibility(window, activitySystemBarsVisibility);

        // layoutInDisplayCutoutMode exists only from API 28. Copying the activity's mode keeps the
        // dialog laid out around a display cutout the same way as the game screen.
        if (Build.VERSION.SDK_INT >= 28 && window != null) {
            WindowManager.LayoutParams lp = window.getAttributes();
            if (lp != null) {
                Window activityWindow = activity.getWindow();
                if (activityWindow != null) {
                    lp.layoutInDisplayCutoutMode = activityWindow.getAttributes().layoutInDisplayCutoutMode;
                }
            }
            window.setAttributes(lp);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // ===============================================================================
        // layout
        final Context context = getContext();
        int contentViewId = Utils.getLayoutId(activity.getApplicationContext(), "nm_email_auth_recovery_view");
        setContentView(contentViewId);
        // ===============================================================================
        // button close
        final int buttonCloseId = Utils.getViewId(context, "nm_email_auth_recovery_close");
        Button button = findViewById(buttonCloseId);
        // A missing view is only logged. The dialog still shows, and back still reports a cancel.
        if (button == null) {
            Log.w(TAG, "nm_email_auth_recovery_close is not found. nm_email_auth_recovery_view.xml is modified?");
        } else {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Response response = new Response();
                    response.resultCode = -1;
                    response.resultMessage = "user cancel";

                    if (listener != null) {
                        listener.onResult(response);
                    }

                    dismiss();
                }
            });
        }
        // ===============================================================================
        // button confirm
        final int buttonConfirmId = Utils.getViewId(context, "nm_email_auth_recovery_confirm");
        button = findViewById(buttonConfirmId);
        if (button == null) {
            Log.w(TAG, "nm_email_auth_recovery_confirm is not found. nm_email_auth_recovery_view.xml is modified?");
        } else {
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Response response = new Response();
                    response.resultCode = 0;
                    response.resultMessage = "show";

                    if (listener != null) {
                        listener.onResult(response);
                    }

                    dismiss();
                }
            });
        }

        // ===============================================================================
        // email address
        final int emailAddressId = Utils.getViewId(context, "nm_email_auth_recovery_email_address");
        TextView textView = findViewById(emailAddressId);
        if (textView == null) {
            Log.w(TAG, "nm_email_auth_recovery_email_address is not found. nm_email_auth_recovery_view.xml is modified?");
        } else {
            // A null or empty address leaves whatever text the layout defines.
            if (! TextUtils.isEmpty(emailAddress)) {
                textView.setText(emailAddress);
            }
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Reapplied each time focus returns, so the dialog keeps matching the activity's bar state
        // captured at construction.
        if (hasFocus) {
            EmailAuthUtil.INSTANCE.setSystemBarsVisibility(getWindow(), activitySystemBarsVisibility);
        }
    }

    @Override
    public void onBackPressed() {
        Response response = new Response();
        response.resultCode = -1;
        response.resultMessage = "user cancel";

        if (listener != null) {
            listener.onResult(response);
        }

        // The listener is notified before super, which cancels and dismisses the dialog.
        super.onBackPressed();
    }
}
