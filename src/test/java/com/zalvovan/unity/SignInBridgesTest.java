/*
 * Checks three sign-in bridges, NMGGoogleUnity, NMGTwitterUnity and NMGSignInWithAppleUnity, whose
 * calls answer synchronously and are read back through last(). For NMGGoogleUnity and
 * NMGSignInWithAppleUnity, the profile and user ID are there only after authenticate, while the
 * NMGTwitterUnity profile is returned straight away.
 */
package com.zalvovan.unity;

import static com.zalvovan.TestSupport.last;
import static com.zalvovan.TestSupport.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInBridgesTest {
    @Test
    public void googleScopeAuthenticateAndProfile() throws Exception {
        // The scope setting is read back unchanged by its getter.
        NMGGoogleUnity.nmg_google_setAddPlusScope(true);
        assertTrue(NMGGoogleUnity.nmg_google_getAddPlusScope());

        // Before authenticate, the profile request fails on handler 6 and googleProfile is null.
        NMGGoogleUnity.nmg_google_requestMyProfile(6);
        JSONObject before = last();
        assertEquals(6, before.getInt("handlerNum"));
        assertFalse(before.getJSONObject("result").getInt("code") == 0);
        assertTrue(before.isNull("googleProfile"));

        NMGGoogleUnity.nmg_google_authenticate(5);
        assertEquals(5, last().getInt("handlerNum"));
        assertEquals(0, last().getJSONObject("result").getInt("code"));

        // After authenticate succeeds, the same request returns a profile with player ID, account
        // ID, nickname and image URL.
        NMGGoogleUnity.nmg_google_requestMyProfile(6);
        JSONObject profile = last().getJSONObject("googleProfile");
        assertEquals("P-G-1001", profile.getString("playerId"));
        assertEquals("G-108273645", profile.getString("googleId"));
        assertEquals("Kyo", profile.getString("nickname"));
        assertEquals("http://127.0.0.1/google/kyo.png", profile.getString("profileImageUrl"));

        // Handler 0 makes both requestMyProfile and authenticate send no message at all.
        int count = sent().size();
        NMGGoogleUnity.nmg_google_requestMyProfile(0);
        NMGGoogleUnity.nmg_google_authenticate(0);
        assertEquals(count, sent().size());
    }

    @Test
    public void twitterProfileAndValues() throws Exception {
        NMGTwitterUnity.nmg_twitter_requestMyProfile(7);
        assertEquals(7, last().getInt("handlerNum"));
        JSONObject profile = last().getJSONObject("twitterProfile");
        // The profile carries exactly five fields, with the screen name already formatted with a
        // leading @.
        assertEquals(5, profile.length());
        assertEquals("P-T-2002", profile.getString("playerId"));
        assertEquals("T-55501", profile.getString("twitterId"));
        assertEquals("@iori", profile.getString("formattedScreenName"));

        // getValues keeps only the keys it holds from a JSON array. A string that is not an array
        // gives an empty object.
        assertEquals("{\"nickname\":\"Iori\"}", NMGTwitterUnity.nmg_twitter_getValues("[\"nickname\",\"age\"]"));
        assertEquals("{}", NMGTwitterUnity.nmg_twitter_getValues("nickname"));
    }

    @Test
    public void appleUserIdOnlyAfterAuthenticate() throws Exception {
        // getUserID is null until authenticate answers with message Success, and it then returns
        // the user ID.
        assertNull(NMGSignInWithAppleUnity.nmg_signinwithapple_getUserID());
        NMGSignInWithAppleUnity.nmg_signinwithapple_authenticate(3);
        assertEquals(3, last().getInt("handlerNum"));
        assertEquals("Success", last().getJSONObject("result").getString("message"));
        assertEquals("A-000777.kof", NMGSignInWithAppleUnity.nmg_signinwithapple_getUserID());
    }
}
