package com.zalvovan;

import static org.robolectric.Shadows.shadowOf;

import android.app.GameManager;
import android.app.IGameManagerService;
import android.content.Context;
import android.net.Uri;
import android.os.Looper;

import com.google.android.gms.games.GamesSignInClient;
import com.zalvovan.base.PlatformDetails;
import com.zalvovan.core.Network;
import com.zalvovan.gateway.GatewayServer;
import com.zalvovan.kofg.KOFUnityPlayerActivity;

import org.json.JSONException;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowServiceManager;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Starts the game activity as Android does and reads what reached Unity and the log. */
public class TestSupport {
    private static final String SENT = "UnitySendMessage NMGUnityPlayer OnReceiveMessage ";

    public static KOFUnityPlayerActivity start() {
        addGameService();
        try { // A new process: nobody has signed in to Play Games yet.
            Field signedIn = GamesSignInClient.class.getDeclaredField("signedIn");
            signedIn.setAccessible(true);
            signedIn.set(null, false);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return Robolectric.buildActivity(KOFUnityPlayerActivity.class).setup().get();
    }

    /** Robolectric has no game service: this device's answers that every game runs in standard mode. */
    public static void addGameService() {
        ShadowServiceManager.addBinderService(Context.GAME_SERVICE, IGameManagerService.class,
                (IGameManagerService) Proxy.newProxyInstance(IGameManagerService.class.getClassLoader(),
                        new Class<?>[] {IGameManagerService.class},
                        (proxy, method, args) -> method.getReturnType() == int.class ? GameManager.GAME_MODE_STANDARD : null));
    }

    /** The messages that reached UnityPlayer.UnitySendMessage, oldest first. */
    public static List<JSONObject> sent() throws JSONException {
        List<JSONObject> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("UnityPlayer")) {
            if (item.msg.startsWith(SENT)) messages.add(new JSONObject(item.msg.substring(SENT.length())));
        }
        return messages;
    }

    public static JSONObject last() throws JSONException {
        List<JSONObject> messages = sent();
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    public static boolean logged(String tag, String msg) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.equals(msg));
    }

    /** Starts the gateway stand-in where the settings point. */
    public static void startGateway() {
        GatewayServer.start(Uri.parse(PlatformDetails.INSTANCE.getGatewayUrlAuth()).getPort());
    }

    /** Waits for the calls made so far to the gateway, then runs their answers on the main thread. */
    public static void settle() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        Network.background(done::countDown);
        if (!done.await(20, TimeUnit.SECONDS)) throw new AssertionError("timed out");
        shadowOf(Looper.getMainLooper()).idle();
    }
}
