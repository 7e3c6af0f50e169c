/*
 * Bridges Unity script calls to the Twitter API. requestMyProfile answers asynchronously by
 * copying the profile fields into a map and sending them as an NMGMessage. getValues answers
 * synchronously: it turns a JSON array of keys into a set, looks the keys up, and returns the
 * values as JSON object text.
 */
package com.zalvovan.unity;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.Twitter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NMGTwitterUnity {

	private static final String TAG = NMGTwitterUnity.class.getSimpleName();
	public static final String VERSION = "4.9.0.1.1";

	public static void nmg_twitter_requestMyProfile(final int handlerNum)
	{
		Log.i(TAG, "nmg_twitter_requestMyProfile");

		// A zero handler passes a null listener, so the request is made but no message comes back
		// to Unity.
		if (handlerNum == 0) {
			Twitter.requestMyProfile(null);
		} else {
			Twitter.requestMyProfile(new Twitter.RequestMyProfileListener() {
				@Override
				public void onReceived(Result result, Twitter.TwitterProfile profile) {
					NMGMessage message = new NMGMessage(handlerNum, result);
					// When profile is null, the message still carries a "twitterProfile" key, with
					// a null value.
					Map<String, Object> profileHashMap = null;
					if (profile != null) {
						profileHashMap = new HashMap<>();
						profileHashMap.put("playerId", profile.getPlayerID());
						profileHashMap.put("twitterId", profile.getTwitterID());
						profileHashMap.put("nickname", profile.getNickname());
						profileHashMap.put("profileImageURL", profile.getProfileImageURL());
						profileHashMap.put("formattedScreenName", profile.getFormattedScreenName());
					}
					message.put("twitterProfile", profileHashMap);
					NMGUnityPlayer.sendMessage(message);
				}

			});
		}
	}

	public static String nmg_twitter_getValues(String _keys) {

		Log.i(TAG, "nmg_twitter_getValues. keys: " + _keys);

		// Malformed _keys is only logged, so the lookup runs with whatever keys were read before
		// the error, possibly none; a null lookup result returns "{}".
		Set<String> keys = new HashSet<>();
		try {
			JSONArray array = new JSONArray(_keys);
			for (int i = 0; i < array.length(); i++)
				keys.add(array.get(i).toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		Map<String, Object> result = Twitter.getValues(keys);
		JSONObject obj = new JSONObject();
		if (result != null) {
			Set<String> resultKeys = result.keySet();

			for (String key : resultKeys) {
				try {
					obj.put(key, result.get(key));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		Log.d(TAG, obj.toString());
		return obj.toString();
	}
}
