/*
 * Implements IChannel for Facebook by passing sign-in, auto sign-in and sign-out to a Unity
 * GameObject through UnitySendMessage. Unity script replies through onSignIn, onAutoSignIn and
 * onSignOut with JSON holding a result and, on success, a userID and token. Each request stores
 * its listener in a field, and the matching reply calls it and clears the field, so a second
 * request made before the reply replaces the first listener. A successful sign-in stores the
 * channel ID and token in ChannelDataManager and a sign-out clears them; setChannel reads that
 * token to link the account on the auth server. requestProfiles maps channel IDs to player IDs and
 * returns them to Unity as an NMGMessage.
 */
package com.zalvovan.unity.facebook;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.zalvovan.Configuration;
import com.zalvovan.Result;
import com.zalvovan.Session;
import com.zalvovan.Util;
import com.zalvovan.auth.ChannelNetwork;
import com.zalvovan.base.PlatformDetails;
import com.zalvovan.core.ActivityManager;
import com.zalvovan.core.ChannelManager;
import com.zalvovan.core.ConfigurationImpl;
import com.zalvovan.core.Network;
import com.zalvovan.core.SessionImpl;
import com.zalvovan.logger.LogLevel;
import com.zalvovan.plugin.IChannel;
import com.zalvovan.storage.ChannelDataManager;
import com.zalvovan.unity.NMGMessage;
import com.zalvovan.unity.NMGUnityPlayer;
import com.zalvovan.util.Utils;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;
import kotlin.jvm.functions.Function2;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FacebookImpl implements IChannel {
    private static final String TAG = FacebookImpl.class.getName();
	/**
	 * UnitySendMessage finds its target GameObject by name, so this must match the object in the
	 * Unity scene that handles Initialize, SignIn, AutoSignIn and SignOut.
	 */
	static private final String OBJECT_NAME = "NMFBGameObject";

	/**
	 * Stays null until initLogger runs; log, setChannel and requestProfiles skip logging while it
	 * is null.
	 */
	private FacebookUnityLogger logger = null;
	/**
	 * Holder idiom: the JVM creates the single instance the first time getInstance runs, with
	 * thread-safe class initialisation.
	 */
	private static class FacebookImplHolder {
		static final FacebookImpl instance = new FacebookImpl();
	}

	/**
	 * These hold the pending listener for each request; signIn, autoSignIn and signOut set them,
	 * and the matching on* reply consumes and nulls them.
	 */
	private Session.ConnectToChannelListener connectToChannelListener;
	private Session.ChannelSignInListener channelSignInListener;
	private Session.DisconnectFromChannelListener disconnectFromChannelListener;
	public static final String VERSION = "4.9.0.1.1";

	private FacebookImpl() {
		Log.i(TAG, "[Plug-in Version] FacebookUnity : " + VERSION);
	}

	public static FacebookImpl getInstance() {
		return FacebookImpl.FacebookImplHolder.instance;
	}

	public void initLogger(String _channelCode) {
		logger = new FacebookUnityLogger(_channelCode);
	}

	/**
	 * _level must exactly match a LogLevel constant name, since valueOf is case-sensitive; a null
	 * or unknown level is dropped with a warning.
	 */
	public void log(String _level, String _message, String _errorCode) {
		com.zalvovan.Log.d(TAG, "Logger message : " + _message + ", level : " + _level + ", errorCode : " + _errorCode);

		if (logger == null) {
		    com.zalvovan.Log.w(TAG, "Logger not initialized");
		    return;
		}

		LogLevel level = null;
		try {
			if (_level != null)
				level = LogLevel.valueOf(_level);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}

		if (level == null) {
			com.zalvovan.Log.w(TAG, "Logger Level is wrong : " + _level);
			return;
		}

		logger.logNetworkCheck(level, _message, _errorCode);
	}

	public boolean checkConfiguration() {
		return true;
	}

	public String getName() {
		return "Facebook";
	}

	public String getCode() {
		// setChannel parses this code as an int, while requestProfiles sends it as a string.
		return "1";
	}

	/**
	 * Key of the Facebook ID field in player records returned by the auth server; requestProfiles
	 * reads it.
	 */
	public String getIdKey() {
		return "facebookKey";
	}

	public void initialize() {
		UnityPlayer.UnitySendMessage(OBJECT_NAME, "Initialize", "");
	}

	/**
	 * These IChannel lifecycle hooks are empty, so no activity event is handled in this class.
	 */
	public void onActivityResult(int _requestCode, int _resultCode, Intent _data) {
	}

	public void onConfigurationChanged(android.content.res.Configuration _newConfig) {
	}

	public void onDestroy() {
	}

	public void onPause() {
	}

	public void onRequestPermissionsResult(int _requestCode, String[] _permissions, int[] _grantResults) {
	}

	public void onResume() {
	}

	public void onStop() {
	}

	/**
	 * Expects {"result":{"domain","code","message"},"userID","token"}; userID and token are read
	 * only when code is 0.
	 */
	public void onSignIn(String _json) {
		try {
			JSONObject jsonObject = new JSONObject(_json);
			JSONObject jsonResult = jsonObject.getJSONObject("result");
			String domain = jsonResult.getString("domain");
			int code = jsonResult.getInt("code");
			String message = jsonResult.getString("message");
			// On success the listener is not called here. It is passed to
			// ChannelManager.requestPlayerInfoByChannelID together with the stored user ID, then
			// cleared.
			if (code == 0) {
				String userID = jsonObject.getString("userID");
				String token = jsonObject.getString("token");
				Context context = ActivityManager.getInstance().getApplicationContext();
				ChannelDataManager.setConnectedChannelID(context, getName(), userID);
				ChannelDataManager.setChannelToken(context, getName(), token);

				if (connectToChannelListener != null) {
					ChannelManager.getInstance().requestPlayerInfoByChannelID(getName(), userID, connectToChannelListener);
					connectToChannelListener = null;
				} else {
					com.zalvovan.Log.e(TAG, "connectToChannelListener is null");
				}
			} else {
				if (connectToChannelListener != null) {
					Result result = new Result(domain, code, message);
					connectToChannelListener.onConnect(result, new ArrayList<>());
					connectToChannelListener = null;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
			if (connectToChannelListener != null) {
				Result result = new Result(196613, e.getMessage());
				connectToChannelListener.onConnect(result, new ArrayList<>());
				connectToChannelListener = null;
			}
		}
	}

	@Override
	public void signIn(Session.ConnectToChannelListener _listener) {

		// The version report runs only when an activity exists. isNewVersion saves the current
		// version, so the report is sent once after each version change.
		if (ActivityManager.getInstance().getActivity() != null) {
			boolean isNew = isNewVersion(ActivityManager.getInstance().getApplicationContext());
			if (isNew) {
				String gamecode = ConfigurationImpl.getInstance().getGameCode();
				FacebookLog.sendNewVersion("FacebookUnity", VERSION, gamecode);
			}
		}

		// The listener is stored before the message goes out, so the reply to onSignIn can find
		// it.
		connectToChannelListener = _listener;
		UnityPlayer.UnitySendMessage(OBJECT_NAME, "SignIn", "");
	}

	public void onAutoSignIn(String _json) {
		try {
			JSONObject jsonObject = new JSONObject(_json);
			JSONObject jsonResult = jsonObject.getJSONObject("result");
			String domain = jsonResult.getString("domain");
			int code = jsonResult.getInt("code");
			String message = jsonResult.getString("message");
			// Unlike onSignIn, auto sign-in stores the ID and token on success and reports every
			// outcome straight to channelSignInListener along with the channel name.
			if (code == 0) {
				String userID = jsonObject.getString("userID");
				String token = jsonObject.getString("token");
				Context context = ActivityManager.getInstance().getApplicationContext();
				ChannelDataManager.setConnectedChannelID(context, getName(), userID);
				ChannelDataManager.setChannelToken(context, getName(), token);
			}

			if (channelSignInListener != null) {
				Result result = new Result(domain, code, message);
				channelSignInListener.onChannelSignIn(result, getName());
				channelSignInListener = null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			if (channelSignInListener != null) {
				Result result = new Result(196613, e.getMessage());
				channelSignInListener.onChannelSignIn(result, getName());
				channelSignInListener = null;
			}
		}
	}

	@Override
	public void autoSignIn(Session.ChannelSignInListener _listener) {
		channelSignInListener = _listener;
		UnityPlayer.UnitySendMessage(OBJECT_NAME, "AutoSignIn", "");
	}

	public void onSignOut(String _json) {
		try {
			JSONObject jsonObject = new JSONObject(_json);
			JSONObject jsonResult = jsonObject.getJSONObject("result");
			String domain = jsonResult.getString("domain");
			int code = jsonResult.getInt("code");
			String message = jsonResult.getString("message");
			// Success clears the stored ID and token by writing null. The listener learns the
			// result whatever the code is.
			if (code == 0) {
				Context context = ActivityManager.getInstance().getApplicationContext();
				ChannelDataManager.setConnectedChannelID(context, getName(), null);
				ChannelDataManager.setChannelToken(context, getName(), null);
			}

			if (disconnectFromChannelListener != null) {
				Result result = new Result(domain, code, message);
				disconnectFromChannelListener.onDisconnect(result);
				disconnectFromChannelListener = null;
			}
		} catch (JSONException e) {
			e.printStackTrace();
			if (disconnectFromChannelListener != null) {
				Result result = new Result(196613, e.getMessage());
				disconnectFromChannelListener.onDisconnect(result);
				disconnectFromChannelListener = null;
			}
		}
	}

	@Override
	public void signOut(Session.DisconnectFromChannelListener _listener) {
		disconnectFromChannelListener = _listener;
		UnityPlayer.UnitySendMessage(OBJECT_NAME, "SignOut", "");
	}

	public boolean provideOption() {
		return true;
	}

	public boolean provideCancelOption() {
		return true;
	}

	/**
	 * Links the Facebook account to _playerID on the auth server. It sends the token saved by an
	 * earlier sign-in, which is passed as it is even when none was stored.
	 */
	@Override
	public void setChannel(String _playerID, String _channelID, String _channelPlayerID, Session.ConnectToChannelListener _listener) {
		Context context = ActivityManager.getInstance().getApplicationContext();
		String channelToken = ChannelDataManager.getChannelToken(context, getName());
		Map<String, String> customParams = new HashMap<String, String>();
		customParams.put("channelAccessToken", channelToken);

		String url = PlatformDetails.INSTANCE.getGatewayUrlAuth();
		String gameCode = ConfigurationImpl.getInstance().getGameCode();
		String deviceKey = SessionImpl.getInstance().getDeviceKey();
		int channelCode = Integer.parseInt(FacebookImpl.getInstance().getCode());
		String nmDeviceKey = Util.getNMDeviceKey();

		ChannelNetwork.INSTANCE.setChannel(url, gameCode, _playerID, deviceKey, _channelPlayerID, channelCode, _channelID, nmDeviceKey, customParams, new Function2<Result, JSONObject, Unit>() {
			@Override
			public Unit invoke(Result _result, JSONObject _response) {
				Result result;
				// Transport success with a non-zero errorCode becomes NETWORK_ERROR carrying the
				// server code, and errorCode 0 becomes success. A NETWORK_ERROR whose body has an
				// errorCode is handled the same way; any other failure keeps its code and detail
				// and adds the HTTP status. Example: a body of
				// {"errorCode":401,"errorMessage":"x"} gives Result(NETWORK_ERROR, 401,
				// "...errorCode : 401, errorMessage : x (...)").
				if (_result.isSuccess()) {
					try {
						int code = _response.getInt("errorCode");
						if (code != 0) {
							String message = _response.getString("errorMessage");
							String errorMessage = "Zalvovan Auth Server errorCode : " + code + ", errorMessage : " + message
								+ " (mobileauth/v2/players/{playerID}/channels/{channels})";
							result = new Result(Network.NETWORK_ERROR, code, errorMessage);
						} else {
							result = new Result(0, "Success");
						}
					} catch (JSONException e) {
						e.printStackTrace();
						result = new Result(196613, e.getMessage() + " (mobileauth/v2/players/{playerID}/channels/{channels})");
						if (logger != null)
							logger.logNetworkCheck(LogLevel.Warning, "[setChannel] - " + result.toString(), FacebookUnityLogger.WARNING_JSON_PARSING);
					}
				} else {
					if (_result.getCode() == Network.NETWORK_ERROR) {
						// optInt returns 0 when errorCode is missing, so such a body falls through
						// to the branch that uses the transport detail code.
						int code = _response.optInt("errorCode");
						if (code != 0) {
							String message = _response.optString("errorMessage");
							String errorMessage = "Zalvovan Auth Server errorCode : " + code + ", errorMessage : " + message
								+ " (mobileauth/v2/players/{playerID}/channels/{channels})";
							result = new Result(Network.NETWORK_ERROR, code, errorMessage);
						} else {
							result = new Result(Network.NETWORK_ERROR, _result.getDetailCode(), _result.getMessage() + " : "
								+ _result.getHttpStatusCode() + " (mobileauth/v2/players/{playerID}/channels/{channels})");
						}
					} else {
						result = new Result(_result.getCode(), _result.getDetailCode(), _result.getMessage() + " : "
							+ _result.getHttpStatusCode() + " (mobileauth/v2/players/{playerID}/channels/{channels})");
					}
				}
				// The listener always receives an empty list; only the Result carries the outcome.
				if (_listener != null) {
					_listener.onConnect(result, new ArrayList<>());
				}
				return null;
			}
		});
	}

    @Override
    public void print() {
    }

    /**
     * _profilesJson is a JSON array of channel player IDs. When it is empty or malformed, an empty
     * list is still sent to the server.
     */
    public void requestProfiles(String _profilesJson, final int _handlerNum) {
		com.zalvovan.Log.i(TAG, "requestProfiless (profilesJson: " + _profilesJson + ")");

		List channelPlayerIDs = new ArrayList<>();
		if (!TextUtils.isEmpty(_profilesJson)) {

			try {
				JSONArray jArray = new JSONArray(_profilesJson);
				channelPlayerIDs = Utils.toList(jArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		String url = PlatformDetails.INSTANCE.getGatewayUrlAuth();
		SessionImpl session = SessionImpl.getInstance();
		String playerID = session.getPlayerID();
		String channelCode = FacebookImpl.getInstance().getCode();
		String gameCode = Configuration.getGameCode();
		String accessToken = session.getGameToken();


		ChannelNetwork.INSTANCE.profiles(url, playerID, channelCode, gameCode, channelPlayerIDs, accessToken,
				new Function2<Result, JSONObject, Unit>() {
					@Override
					public Unit invoke(Result _result, JSONObject _response) {
						// With a non-zero handler, every path sends exactly one message with a
						// "profiles" key, empty on any failure; a zero handler sends nothing.
						if (_result.isSuccess()) {
							JSONArray playerArray = null;
							try {
								int resultCode = _response.getInt("resultCode");
								// Even when the transport succeeds, the body's resultCode must be
								// 200, or the call counts as failed.
								if (resultCode != 200) {
									if (_handlerNum != 0) {
										_result = new Result(Network.NETWORK_ERROR, "Result code : " + resultCode);
										NMGMessage message = new NMGMessage(_handlerNum, _result);
										message.put("profiles", new JSONObject());
										NMGUnityPlayer.sendMessage(message);
									}
									return null;
								}

								JSONObject resultData = _response.getJSONObject("resultData");
								playerArray = resultData.getJSONArray("players");
							} catch (JSONException e) {
								e.printStackTrace();
								if (logger != null)
									logger.logNetworkCheck(LogLevel.Warning, "[requestProfiles] - " + e.getMessage(), FacebookUnityLogger.WARNING_JSON_PARSING);
								if (_handlerNum != 0) {
									_result = new Result(196613, "No players data");
									NMGMessage message = new NMGMessage(_handlerNum, _result);
									message.put("profiles", new JSONObject());
									NMGUnityPlayer.sendMessage(message);
								}
								return null;

							}

							// Maps channel ID to player ID. For example,
							// [{"playerId":"p1","facebookKey":"f1"},{"playerId":""}] gives
							// {"f1":"p1"}. Entries that are not objects or lack either ID are
							// skipped, and a repeated channel ID keeps its last player ID.
							JSONObject players = new JSONObject();

							for(int i = 0; i < playerArray.length(); i++) {
								JSONObject playerObject =  playerArray.optJSONObject(i);
								if (playerObject  == null) continue;
								String playerID = playerObject.optString("playerId");
								String channelPlayerID = playerObject.optString(FacebookImpl.getInstance().getIdKey());
								if (TextUtils.isEmpty(playerID) || TextUtils.isEmpty(channelPlayerID)) continue;
								try {
									players.put(channelPlayerID, playerID);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							if (_handlerNum != 0) {
								_result = new Result(0, "Success");
								NMGMessage message = new NMGMessage(_handlerNum, _result);
								message.put("profiles", players);
								NMGUnityPlayer.sendMessage(message);
							}

						} else {
							if(_handlerNum != 0) {
								NMGMessage message = new NMGMessage(_handlerNum, _result);
								message.put("profiles", new JSONObject());
								NMGUnityPlayer.sendMessage(message);
							}
						}
						return null;
					}
				});

	}

	/**
	 * Compares the stored plug-in version with VERSION and saves VERSION when they differ, so it
	 * returns true only on the first call after a change.
	 */
	boolean isNewVersion(Context context) {
        String currentVersion = FacebookDataManager.getVersion(context);
        if (!currentVersion.equals(VERSION)) {
            FacebookDataManager.setVersion(context, VERSION);
            return true;
        }
        return false;
    }
}
