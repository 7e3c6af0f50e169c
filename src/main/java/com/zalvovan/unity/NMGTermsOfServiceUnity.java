/*
 * Bridges Unity script calls to the terms-of-service API. Each asynchronous entry point takes a
 * handler number and registers an anonymous listener that turns every callback into an NMGMessage
 * tagged with that number, then sends it through NMGUnityPlayer.sendMessage so the Unity side can
 * route the reply. Synchronous calls such as the constant getters, the COPPA status and listener
 * removal return their values directly. Before forwarding, execute turns its JSON text into a map
 * and the push-allow setter turns its ints into nullable Booleans.
 */
package com.zalvovan.unity;

import com.zalvovan.Log;
import com.zalvovan.Result;
import com.zalvovan.uiview.TermsListener;
import com.zalvovan.uiview.TermsOfService;
import com.zalvovan.uiview.TermsOfServiceEventListener;
import com.zalvovan.uiview.TermsOfServiceState;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class NMGTermsOfServiceUnity {
	private static final String TAG = NMGTermsOfServiceUnity.class.getName();
	public static final String VERSION = "4.9.0.1.1";

	/**
	 * These four getters let the Unity side read the TermsOfService type constants as plain ints
	 * instead of copying their values.
	 */
	public static int nmg_terms_of_service_get_terms_of_service() {
		return TermsOfService.TERMS_OF_SERVICE;
	}
	public static int nmg_terms_of_service_get_location_info() {
		return TermsOfService.LOCATION_INFO;
	}
	public static int nmg_terms_of_service_get_coppa() {
		return TermsOfService.COPPA;
	}
	public static int nmg_terms_of_service_get_buy_limit() {
		return TermsOfService.BUY_LIMIT;
	}
	public static void nmg_terms_of_service_show(final int handlerNum)
	{
		Log.i(TAG, "nmg_terms_of_service_show ()");
		TermsOfService.show(NMGTermsOfServiceUnity.getTermsListener(handlerNum));
	}

	public static void nmg_terms_of_service_show(final String termsCode, final int handlerNum)
	{
		Log.i(TAG, "nmg_terms_of_service_show (termsCode:"+termsCode+")");
		TermsOfService.show(termsCode, NMGTermsOfServiceUnity.getTermsListener(handlerNum));
	}

	/**
	 * Every callback of this listener sends one message with a "state" key holding the
	 * TermsOfServiceState value, so the receiver tells opened, closed and failed apart by that key
	 * alone.
	 */
	private static TermsListener getTermsListener(final int handlerNum) {
		return new TermsListener() {
			@Override
			public void onOpened() {
				NMGMessage message = new NMGMessage(handlerNum);
				message.put("state", TermsOfServiceState.OPENED.getValue());
				NMGUnityPlayer.sendMessage(message);
			}

			@Override
			public void onClosed(int resultCode, String resultMessage, Map<String, Boolean> map) {
				NMGMessage message = new NMGMessage(handlerNum);
				message.put("state", TermsOfServiceState.CLOSED.getValue());
				message.put("resultCode", resultCode);
				message.put("resultMessage", resultMessage);

				// The "agreementMap" key is present only when the callback supplies a map, so the
				// receiver must treat it as optional.
				if(map != null) {
					message.put("agreementMap", map);
				}

				NMGUnityPlayer.sendMessage(message);
			}

			@Override
			public void onFailed(int resultCode, String resultMessage, Object resultData) {
				NMGMessage message = new NMGMessage(handlerNum);
				message.put("state", TermsOfServiceState.FAILED.getValue());
				message.put("resultCode", resultCode);
				message.put("resultMessage", resultMessage);
				// resultData is flattened to its toString text, and null becomes an empty string,
				// so the key is always present.
				message.put("resultData", resultData != null ? resultData.toString() : "");
				NMGUnityPlayer.sendMessage(message);
			}
		};
	}

	public static void nmg_terms_of_service_show(int location, final int handlerNum)
	{
		Log.i(TAG, "nmg_terms_of_service_show (location:"+location+")");

		// Unlike the other show overloads, this one forwards each state event with only the
		// "state" key and no result code or message.
		TermsOfService.show(location, new TermsOfServiceEventListener() {
			@Override
			public void onEvent(TermsOfServiceState state) {
				NMGMessage message = new NMGMessage(handlerNum);
				message.put("state", state.getValue());
				NMGUnityPlayer.sendMessage(message);
			}
		});
	}

	public static void nmg_terms_of_service_getBuyLimitLevel(final int handlerNum)
	{
		Log.i(TAG, "nmg_terms_of_service_getBuyLimitLevel");
		TermsOfService.getBuyLimitLevel(new TermsOfService.GetBuyLimitLevelListener()
		{
			@Override
			public void onGetBuyLimitLevel(int buyLimitLevel)
			{
				NMGMessage message = new NMGMessage(handlerNum);
				message.put("buyLimitLevel", buyLimitLevel);
				NMGUnityPlayer.sendMessage(message);
			}
		});
	}

	public static int nmg_terms_of_service_getCoppaStatus()
	{
		Log.i(TAG, "nmg_terms_of_service_getCoppaStatus");
		return TermsOfService.getCoppaStatus();
	}

	public static void nmg_terms_of_service_getSingleTermsStatus(final String termsCode, final int handlerNum)
	{
		Log.i(TAG, "nmg_terms_of_service_getSingleTermsStatus");
		TermsOfService.getSingleTermsStatus(termsCode, new TermsOfService.GetSingleTermsStatusListener()
		{
			@Override
			public void onGetSingleTermsStatus(int resultCode, String resultMessage, String termCode, int status)
			{
				NMGMessage message = new NMGMessage(handlerNum);
				message.put("resultCode", resultCode);
				message.put("resultMessage", resultMessage);
				message.put("termsCode", termCode);
				message.put("status", status);
				NMGUnityPlayer.sendMessage(message);
			}
		});
	}

	public static void nmg_terms_of_service_setTermsOfServiceListener(final int handlerNum)
	{
		Log.i(TAG, "nmg_terms_of_service_setTermsOfServiceListener " + handlerNum);

		// Zero means there is no callback target, so nothing is registered and any listener set
		// earlier is not touched by this call.
		if (handlerNum == 0) {
			Log.w(TAG, "handlerNum is '0'");
			return;
		}

		TermsOfService.setTermsOfServiceListener(new TermsOfService.TermsOfServiceListener() {
			@Override
			public void onReceived(int responseType, Map<String, Object> responseMap) {
				NMGMessage message = new NMGMessage(handlerNum);
				message.put("responseType", responseType);

				// Copies responseMap into a JSONObject. The entry whose key equals "result" in any
				// case must be a Result and is expanded by makeResult; if the cast fails, that key
				// is left out. Other values go in as they are, and a JSONException drops only the
				// key that caused it.
				JSONObject responseDictionary = new JSONObject();
				Set<String> keys = responseMap.keySet();
				for (String key : keys) {
					Object value = responseMap.get(key);
					try {
						if (key.equalsIgnoreCase("result")) {
							try {
								responseDictionary.put(key, makeResult((Result) value));
							} catch (ClassCastException e) {
								e.printStackTrace();
							}
						} else {
							responseDictionary.put(key, value);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				message.put("responseDictionary", responseDictionary);
				NMGUnityPlayer.sendMessage(message);
			}
		});
	}

	/**
	 * Writes the Result's domain, code, detailCode and message in that order; if a put fails, the
	 * object keeps only the fields written before it.
	 */
	private static JSONObject makeResult(Result value) {
		JSONObject result = new JSONObject();
		try {
			result.put("domain", value.getDomain());
			result.put("code", value.getCode());
			result.put("detailCode", value.getDetailCode());
			result.put("message", value.getMessage());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}

	public static boolean nmg_terms_of_service_removeTermsOfServiceListener()
	{
		Log.i(TAG, "nmg_terms_of_service_removeTermsOfServiceListener");
		return TermsOfService.removeTermsOfServiceListener();
	}

	public static int nmg_terms_of_service_execute(int requestCode, String params)
	{
		Log.i(TAG, "nmg_terms_of_service_execute");

		// Missing or malformed params still reach execute as an empty or partial map. Values whose
		// text is "null" are skipped, which covers JSON null and also the string "null"; for
		// example {"a":1,"b":null} yields a map holding only a.
		Map<String, Object> paramMap = new HashMap<String, Object>();
		if (params != null) {
			try {
				JSONObject jsonObject = new JSONObject(params);
				Iterator<String> nameItr = jsonObject.keys();
				while (nameItr.hasNext()) {
					String name = nameItr.next();
					if ("null".equals(String.valueOf(jsonObject.get(name)))) continue;
					paramMap.put(name, jsonObject.get(name));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		return TermsOfService.execute(requestCode, paramMap);
	}

	/**
	 * Tri-state mapping: 1 gives true, 2 gives null so no value is passed on, and any other int,
	 * such as 0, gives false.
	 */
	private static Boolean parseBoolean(int value) {
		if (value == 2) return null;

		return value == 1;
	}

	public static void nmg_tos_set_initial_push_allow(int _noticeAllow, int _gameAllow, int _nightNoticeAllow) {
		Log.i(TAG, "nmg_tos_set_initial_push_allow(noticeAllow : " + _noticeAllow + ", gameAllow : " + _gameAllow + ", nightNoticeAllow :" + _nightNoticeAllow+")");

		Boolean noticeAllow = parseBoolean(_noticeAllow);
		Boolean gameAllow = parseBoolean(_gameAllow);
		Boolean nightNoticeAllow = parseBoolean(_nightNoticeAllow);

		TermsOfService.setInitialPushAllow(noticeAllow, gameAllow, nightNoticeAllow);
	}
}
