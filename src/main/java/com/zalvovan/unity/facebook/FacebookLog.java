package com.zalvovan.unity.facebook;

import com.zalvovan.Log;
import com.zalvovan.base.PlatformDetails;
import com.zalvovan.core.Network;
import com.zalvovan.log.QueueFile;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Sends the plug-in's log records to the gateway's log intake. A record that can't be sent goes
 * into the fail log (QueueFile), and the fail log is sent first, in order, with the next record.
 */
public class FacebookLog {
    private static final String TAG = FacebookLog.class.getSimpleName();

    public static void sendNewVersion(String module, String version, String gameCode) {
        send(Network.body("type", "newVersion", "module", module, "version", version, "gameCode", gameCode));
    }

    static void send(JSONObject record) {
        Network.background(() -> {
            QueueFile failLog = QueueFile.getInstance();
            List<JSONObject> records = new ArrayList<>();
            try {
                for (JSONObject queued; (queued = failLog.peek()) != null; ) records.add(queued);
                records.add(record);
                String url = PlatformDetails.INSTANCE.getGatewayUrlAuth() + "logs";
                for (int i = 0; i < records.size(); i++) {
                    if (!Network.call("POST", url, records.get(i)).getFirst().isSuccess()) {
                        for (JSONObject unsent : records.subList(i, records.size())) failLog.add(unsent);
                        return;
                    }
                }
            } catch (Exception e) {
                Log.e(TAG, "fail log: " + e);
            }
        });
    }
}
