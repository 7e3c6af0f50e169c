// Stand-in for the NMSS anti-cheat SDK (a device-side service, not rebuilt): it keeps the
// detection callback it is handed and logs each call it takes.
package nmss.app;

import android.app.Activity;
import android.util.Log;

public class NmssSa {
    private static final String TAG = "NmssSa";
    private static final NmssSa instance = new NmssSa();
    private DetectCallBack callBack;

    public interface DetectCallBack {
        void onDetectNotify(int nID, String strExtraInfo);
    }

    public static NmssSa getInstObj() {
        return instance;
    }

    public void init(Activity activity, DetectCallBack callBack) {
        this.callBack = callBack;
        Log.i(TAG, "init " + activity.getClass().getName());
    }

    public void onPause() {
        Log.i(TAG, "onPause");
    }

    public void onResume() {
        Log.i(TAG, "onResume");
    }

    public void GetPoint(float x, float y) {
        Log.i(TAG, "GetPoint " + x + " " + y);
    }
}
