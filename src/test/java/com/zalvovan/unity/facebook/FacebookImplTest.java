/*
 * Tests that drive FacebookImpl's sign-in, channel binding, profile and logging calls against the
 * local GatewayServer, and check the Unity messages it logs, the listener results, the stored
 * Facebook channel token and the gateway's log records. Each test first runs TestSupport.start and
 * startGateway. Listeners append their answers to the answers list in pairs, so result() and the
 * last entry read the newest pair. Steps that reach the gateway call settle() before anything is
 * asserted.
 */
package com.zalvovan.unity.facebook;

import static com.zalvovan.TestSupport.last;
import static com.zalvovan.TestSupport.logged;
import static com.zalvovan.TestSupport.sent;
import static com.zalvovan.TestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.zalvovan.Result;
import com.zalvovan.TestSupport;
import com.zalvovan.gateway.GatewayServer;
import com.zalvovan.log.QueueFile;
import com.zalvovan.storage.ChannelDataManager;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FacebookImplTest {
    private final FacebookImpl facebook = FacebookImpl.getInstance();
    /**
     * JUnit makes a new instance for each test, so this list starts empty each time; each listener
     * adds two entries, the result and then its payload (null for signOut).
     */
    private final List<Object> answers = new ArrayList<>();
    private Context context;

    @Before
    public void start() {
        context = TestSupport.start();
        TestSupport.startGateway();
    }

    /**
     * Builds a Unity callback message whose result has the given code and message "m", with json
     * spliced in as sibling fields; for example, unity("\"x\":1", 7) gives
     * {"result":{"domain":"facebook","code":7,"message":"m"},"x":1}.
     */
    private static String unity(String json, int code) {
        return "{\"result\":{\"domain\":\"facebook\",\"code\":" + code + ",\"message\":\"m\"}," + json + "}";
    }

    private Result result() {
        // The result is second to last because every listener appends a result and payload pair;
        // this needs at least two answers.
        return (Result) answers.get(answers.size() - 2);
    }

    private void bind(String playerID, String facebookID) throws Exception {
        // facebookID is passed as both the second and the third argument of setChannel.
        facebook.setChannel(playerID, facebookID, facebookID, (result, players) -> answers.addAll(Arrays.asList(result, players)));
        settle();
    }

    @Test
    public void signInFindsTheBoundPlayers() throws Exception {
        bind("P1", "F1");
        assertEquals(0, result().getCode());

        facebook.signIn((result, players) -> answers.addAll(Arrays.asList(result, players)));
        assertTrue(logged("UnityPlayer", "UnitySendMessage NMFBGameObject SignIn "));
        // Stands in for Unity's reply to the SignIn message; F1 is bound to P1 above, so the
        // players are [P1] and the token T1 is stored under "Facebook".
        facebook.onSignIn(unity("\"userID\":\"F1\",\"token\":\"T1\"", 0));
        settle();
        assertEquals(0, result().getCode());
        assertEquals(Arrays.asList("P1"), answers.get(answers.size() - 1));
        assertEquals("T1", ChannelDataManager.getChannelToken(context, "Facebook"));

        facebook.signIn((result, players) -> answers.addAll(Arrays.asList(result, players)));
        // An ID that no player is bound to gives an empty list, not null.
        facebook.onSignIn(unity("\"userID\":\"F-unbound\",\"token\":\"T2\"", 0));
        settle();
        assertEquals(new ArrayList<>(), answers.get(answers.size() - 1));
    }

    @Test
    public void unityFailuresReachTheListeners() throws Exception {
        facebook.signIn((result, players) -> answers.addAll(Arrays.asList(result, players)));
        // A non-zero Unity code reaches the listener unchanged with an empty list; index 1 is the
        // payload of the first pair.
        facebook.onSignIn(unity("\"x\":1", 7));
        assertEquals(7, result().getCode());
        assertEquals(new ArrayList<>(), answers.get(1));
        facebook.signIn((result, players) -> answers.addAll(Arrays.asList(result, players)));
        // A message that is not valid JSON ends in result code 196613.
        facebook.onSignIn("{broken");
        assertEquals(196613, result().getCode());

        facebook.autoSignIn((result, name) -> answers.addAll(Arrays.asList(result, name)));
        assertTrue(logged("UnityPlayer", "UnitySendMessage NMFBGameObject AutoSignIn "));
        facebook.onAutoSignIn(unity("\"userID\":\"F5\",\"token\":\"T5\"", 0));
        assertEquals(0, result().getCode());
        assertEquals("T5", ChannelDataManager.getChannelToken(context, "Facebook"));

        facebook.signOut(result -> answers.addAll(Arrays.asList(result, null)));
        // A failed sign-out (code 3) keeps the stored token; only the successful one below clears
        // it.
        facebook.onSignOut(unity("\"x\":1", 3));
        assertEquals("T5", ChannelDataManager.getChannelToken(context, "Facebook"));
        facebook.signOut(result -> answers.addAll(Arrays.asList(result, null)));
        facebook.onSignOut(unity("\"x\":1", 0));
        assertEquals(0, result().getCode());
        assertNull(ChannelDataManager.getChannelToken(context, "Facebook"));
    }

    @Test
    public void bindingAnotherPlayersChannelFails() throws Exception {
        bind("P2", "F2");
        // F2 is already bound to P2, so the gateway answers errorCode 1003, which arrives as code
        // 65538 with detail code 1003.
        bind("P3", "F2");
        assertEquals(65538, result().getCode());
        assertEquals(1003, result().getDetailCode());

        GatewayServer.stop();
        // With the gateway stopped, the bind fails with the same code 65538, and its message names
        // a network error.
        bind("P3", "F3");
        TestSupport.startGateway();
        assertEquals(65538, result().getCode());
        assertTrue(result().getMessage().contains("Network error"));
    }

    @Test
    public void profilesMapChannelPlayersToPlayers() throws Exception {
        bind("P4", "F4");
        // Only F4 is bound, so the profiles map F4 to P4 and leave out F9; the handler number 9
        // comes back as handlerNum.
        facebook.requestProfiles("[\"F4\",\"F9\"]", 9);
        settle();
        assertEquals(9, last().getInt("handlerNum"));
        assertEquals("{\"F4\":\"P4\"}", last().getJSONObject("profiles").toString());

        int count = sent().size();
        // Handler number 0 must send no message, so the count of sent messages stays the same.
        facebook.requestProfiles("[\"F4\"]", 0);
        settle();
        assertEquals(count, sent().size());
    }

    @Test
    public void logsReachTheGatewayOrWaitInTheFailLog() throws Exception {
        facebook.initLogger("1");
        facebook.log("Warning", "first", "E1");
        // "Wrong" is not a level that gets sent, so the newest gateway record is still the "first"
        // one.
        facebook.log("Wrong", "dropped", "E2");
        settle();
        JSONObject record = GatewayServer.logs().get(GatewayServer.logs().size() - 1);
        assertEquals("{\"type\":\"log\",\"channelCode\":\"1\",\"level\":\"Warning\",\"message\":\"first\",\"errorCode\":\"E1\"}", record.toString());

        GatewayServer.stop();
        // While the gateway is down, the record waits in the QueueFile; the next log after the
        // restart delivers it first, then the new record, leaving the queue empty.
        facebook.log("Error", "lost", "E3");
        settle();
        assertEquals(1, QueueFile.getInstance().size());
        TestSupport.startGateway();
        facebook.log("Info", "next", "E4");
        settle();
        List<JSONObject> logs = GatewayServer.logs();
        assertEquals("lost", logs.get(logs.size() - 2).getString("message"));
        assertEquals("next", logs.get(logs.size() - 1).getString("message"));
        assertEquals(0, QueueFile.getInstance().size());
    }

    @Test
    public void newVersionIsReportedOnce() throws Exception {
        int before = GatewayServer.logs().size();
        // Two sign-ins with no listener add exactly one newVersion record.
        facebook.signIn(null);
        facebook.signIn(null);
        settle();
        List<JSONObject> logs = GatewayServer.logs();
        assertEquals(before + 1, logs.size());
        assertEquals("{\"type\":\"newVersion\",\"module\":\"FacebookUnity\",\"version\":\"" + FacebookImpl.VERSION
                + "\",\"gameCode\":\"kofg\"}", logs.get(before).toString());
    }
}
