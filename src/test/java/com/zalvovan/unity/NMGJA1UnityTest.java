/*
 * Checks the NMGJA1Unity code flow: a code is generated, registered for the current player, read
 * back, verified, and then used to load that player into the session. start() sets the player ID
 * to P-JA1 and generates the shared code before each test. register() sends that code with caller1
 * and settles, after which resultCode() reads the outcome.
 */
package com.zalvovan.unity;

import static com.zalvovan.TestSupport.last;
import static com.zalvovan.TestSupport.sent;
import static com.zalvovan.TestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.zalvovan.TestSupport;
import com.zalvovan.core.SessionImpl;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NMGJA1UnityTest {
    private String code;

    @Before
    public void start() throws Exception {
        TestSupport.start();
        TestSupport.startGateway();
        SessionImpl.getInstance().setPlayerID("P-JA1");
        code = NMGJA1Unity.nmg_ja1_generateCode();
    }

    /**
     * Success is code 0 in the result object of the message last() returns.
     */
    private static int resultCode() throws Exception {
        return last().getJSONObject("result").getInt("code");
    }

    private void register(int handlerNum) throws Exception {
        NMGJA1Unity.nmg_ja1_registerCode(code, "caller1", handlerNum);
        settle();
    }

    @Test
    public void generatedCodesDiffer() {
        assertNotEquals(NMGJA1Unity.nmg_ja1_generateCode(), NMGJA1Unity.nmg_ja1_generateCode());
    }

    @Test
    public void registerThenRequestTheCode() throws Exception {
        // Before any code is registered, the request fails and the code field is null.
        NMGJA1Unity.nmg_ja1_requestRegisteredCode(3);
        settle();
        assertNotEquals(0, resultCode());
        assertTrue(last().isNull("code"));

        register(2);
        assertEquals(2, last().getInt("handlerNum"));
        assertEquals(0, resultCode());
        NMGJA1Unity.nmg_ja1_requestRegisteredCode(3);
        settle();
        assertEquals(code, last().getString("code"));

        // Registering the same code while the session holds another player ID fails, so the code
        // stays with P-JA1.
        SessionImpl.getInstance().setPlayerID("P-other");
        register(2);
        assertNotEquals(0, resultCode());
    }

    @Test
    public void verifyGivesTheRegisteringPlayer() throws Exception {
        register(2);
        NMGJA1Unity.nmg_ja1_verifyCode(code, "caller1", 4);
        settle();
        JSONObject message = last();
        assertEquals(0, resultCode());
        assertEquals("P-JA1", message.getString("playerID"));
        // Verification answers with the registering player, a seq above zero and region KR.
        assertTrue(message.getLong("seq") > 0);
        assertEquals("KR", message.getString("region"));

        // An unknown code fails, and the answer carries no playerID.
        NMGJA1Unity.nmg_ja1_verifyCode("UNKNOWN", "caller1", 4);
        settle();
        assertNotEquals(0, resultCode());
        assertFalse(last().has("playerID"));
    }

    @Test
    public void loadMakesTheRegisteringPlayerThisSessionsPlayer() throws Exception {
        register(2);
        NMGJA1Unity.nmg_ja1_verifyCode(code, "caller1", 4);
        settle();
        long seq = last().getLong("seq");
        SessionImpl.getInstance().setPlayerID("P-new");

        // Loading with the seq from verify on handler 5 fails and leaves P-new as the session
        // player.
        NMGJA1Unity.nmg_ja1_loadPlayerID(1, code, seq, 5);
        settle();
        assertNotEquals(0, resultCode());
        assertEquals("P-new", SessionImpl.getInstance().getPlayerID());

        int count = sent().size();
        // With handler 0 and seq 0, no message is sent, yet the session player still switches back
        // to P-JA1.
        NMGJA1Unity.nmg_ja1_loadPlayerID(1, code, 0, 0);
        settle();
        assertEquals(count, sent().size());
        assertEquals("P-JA1", SessionImpl.getInstance().getPlayerID());
    }
}
