package com.zalvovan.kofg;

import android.app.Activity;
import android.app.GameManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.games.GamesSignInClient;
import com.google.android.gms.games.PlayGames;
import com.zalvovan.Session;
import com.zalvovan.base.PlatformDetails;
import com.zalvovan.unity.NMGUnityPlayerActivity;
import com.zalvovan.util.DiskUtils;

import nmss.app.NmssSa;

public class KOFUnityPlayerActivity extends NMGUnityPlayerActivity {
	private boolean mIsAndroidVM = false;
	private boolean mOnStartFlag = false;
	private int mGamemode = 0;
	private Session session = null;
	private View mGpgsView = null;
	private boolean mCheckedDisconnect;
	private boolean mInitPopup;

	/**
	 * Only detection ID 4 changes state, setting mIsAndroidVM. Other IDs are just logged, and the
	 * flag is never cleared here.
	 */
	NmssSa.DetectCallBack NmssDetectCallBack = new NmssSa.DetectCallBack() {
		public void onDetectNotify(int nID, String strExtraInfo) {
			Log.d("NMSS", "NmssDetectCallBack : " + nID);
			if (nID == 4) mIsAndroidVM = true;
		}
	};

	private void setActivity(Activity activity) {
		session.setActivity(activity);
	}

	@Override protected void onCreate(Bundle savedInstanceState) {

		// Keep NmssSa initialisation ahead of super.onCreate so the detector is set up before the
		// base activity starts.
		NmssSa.getInstObj().init(this, NmssDetectCallBack);

		super.onCreate(savedInstanceState);
		Session.onCreated(this);

		// Combines hide-navigation, fullscreen and immersive-sticky flags, each added only on API
		// levels that define it. Existing flags are kept.
		View v = this.getWindow().getDecorView();
		int uiOption = v.getSystemUiVisibility();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			uiOption |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			uiOption |= View.SYSTEM_UI_FLAG_FULLSCREEN;
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			uiOption |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		}
		v.setSystemUiVisibility(uiOption);

		internalSetPopupGPGS();
	}

	@Override public void onNewIntent(Intent intent) {
		Session.onNewIntent(this, intent);
	}

	@Override protected void onStart() {
		mOnStartFlag = true;
		super.onStart();
		Log.d("Unity", "onStart");
	}

	public void setOnStartFlag(boolean isStart)
	{
		mOnStartFlag = isStart;
	}

	public String getCityCode()
	{
		return PlatformDetails.INSTANCE.getCity(getApplicationContext());
	}

	public String getISKey()
	{
		try {
			ApplicationInfo ai = this.getPackageManager().getApplicationInfo(this.getPackageName(), PackageManager.GET_META_DATA);
			return ai.metaData.getString("com.ironsource.nm.appkey");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	public int getGamemode()
	{
		return mGamemode;
	}

	/**
	 * NmssSa and the session are paused before super.onPause, and resumed before super.onResume.
	 */
	@Override protected void onPause() {
		NmssSa.getInstObj().onPause();

		if (session != null) {
			session.onPause();
		}

		super.onPause();
	}

	@Override protected void onResume() {
		NmssSa.getInstObj().onResume();

		if (session != null) {
			session.onResume();
		}

		super.onResume();
		Log.d("Unity", "onResume");
		// GameManager is only available from API 31 (S). On older devices mGamemode stays 0.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
			// 게임모드 값 설정
			GameManager gameManager = (GameManager)this.getApplicationContext().getSystemService(Context.GAME_SERVICE);
			mGamemode = gameManager.getGameMode();
			Log.d("Unity", "GameMode : " + mGamemode);
		}
	}

	@Override protected void onStop() {
		// session/user info
		if (session != null) {
			session.onStop();
		}

		super.onStop();
	}

	@Override protected void onDestroy() {
		if (session != null) {
			session.onDestroy();
		}

		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		if (session != null) {
			session.onConfigurationChanged(newConfig);
		}

		super.onConfigurationChanged(newConfig);
	}

	@Override public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (session != null) {
			session.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (session != null) {
			session.onActivityResult(requestCode, resultCode, data);
		}

		super.onActivityResult(requestCode, resultCode, data);

		// A result code of 10001 raises the disconnect flag under the same lock that
		// checkDisconnectGPGS uses.
		if (resultCode == 10001) {
			synchronized (this) {
				mCheckedDisconnect = true;
			}
		}
	}

	/**
	 * Read-and-clear: each flagged result is reported as true at most once.
	 */
	public synchronized boolean checkDisconnectGPGS() {
		boolean ret = mCheckedDisconnect;
		mCheckedDisconnect = false;
		return ret;
	}

	/**
	 * Clearing mInitPopup lets the next setPopupGPGS run the sign-in check again.
	 */
	public synchronized void disconnectGPGS() {
		mCheckedDisconnect = false;
		mInitPopup = false;
	}

	/**
	 * The flag is only read here. internalSetPopupGPGS checks it again on the UI thread, so
	 * repeated posts before sign-in completes do no harm.
	 */
	public void setPopupGPGS() {
		boolean localInit;
		synchronized (this) {
			localInit = mInitPopup;
		}
		if (!localInit) {
			Runnable r = new Runnable() {
				@Override
				public void run() {
					internalSetPopupGPGS();
				}
			};
			runOnUiThread(r);
		}
	}

	private synchronized void internalSetPopupGPGS() {
		if (mInitPopup) {
			return;
		}
		// The popup layout is inflated into the decor view only once. Later calls reuse it.
		if (mGpgsView == null) {
			ViewGroup decorView = (ViewGroup) this.getWindow().getDecorView();
			mGpgsView = View.inflate(this, com.zalvovan.res.R.layout.gpgs_popup, decorView);
		}
		GamesSignInClient gamesSignInClient = PlayGames.getGamesSignInClient(this);
		// This listener runs later, after the synchronized method has returned. mInitPopup becomes
		// true only on a successful authenticated result; otherwise interactive sign-in is
		// started.
		gamesSignInClient.isAuthenticated().addOnCompleteListener(isAuthenticatedTask -> {
			boolean isAuthenticated = (isAuthenticatedTask.isSuccessful() && isAuthenticatedTask.getResult().isAuthenticated());

			if (isAuthenticated) {
				mInitPopup = true;
			}
			else {
				gamesSignInClient.signIn();
			}
		});
	}

@Override
public boolean onTouchEvent(MotionEvent event) {
	// Only ACTION_DOWN coordinates go to NmssSa. Returning true consumes every touch that reaches
	// the activity.
	if(event.getAction() == MotionEvent.ACTION_DOWN) {
		float x = event.getX();
		float y = event.getY();

		NmssSa.getInstObj().GetPoint(x, y);
	}
	return true;
}

public long getAvailableSpace(boolean external) {
	return DiskUtils.availableSpace(external);
}

}
