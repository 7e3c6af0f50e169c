package com.zalvovan.log;

import android.content.Context;

import com.zalvovan.Log;
import com.zalvovan.core.ActivityManager;
import com.squareup.tape.FileObjectQueue;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton over a tape FileObjectQueue of JSON objects, stored in the
 * "Zalvovan_Fail_Log" file under the app files directory.
 */
public class QueueFile {
    private final String TAG = QueueFile.class.getSimpleName();
    FileObjectQueue<JSONObject> fileObjectQueue;

    private QueueFile() { }

    public static QueueFile getInstance() {
        return QueueFileHolder.instance;
    }

    private static class QueueFileHolder {
        static final QueueFile instance = new QueueFile();
    }

    /**
     * Lazy setup that is retried on every call until it succeeds. While the context is null or
     * opening fails, the field stays null and callers log and return 0 or null.
     */
    private void init() {
        if (fileObjectQueue != null) {
            return;
        }

        final Context context = ActivityManager.getInstance().getApplicationContext();
        if (context == null) {
            Log.e(TAG, "context is null");
            return;
        }
        try {
            FileObjectQueue.Converter<JSONObject> converter = new JSONConverter();
            File dir = new File(context.getFilesDir(), "Zalvovan_Fail_Log");
            fileObjectQueue = new FileObjectQueue<>(dir, converter);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    public void add(JSONObject jsonObject) throws Exception {
        init();

        if (jsonObject == null) {
            Log.e(TAG, "jsonObject is null");
            return;
        }

        if (fileObjectQueue == null) {
            Log.e(TAG, "fileObjectQueue is null");
            return;
        }

        fileObjectQueue.add(jsonObject);
    }

    public int size() {
        init();

        if (fileObjectQueue == null) {
            Log.e(TAG, "fileObjectQueue is null");
            return 0;
        }

        return fileObjectQueue.size();
    }

    /**
     * Despite its name, this removes the head entry, acting as a poll. It returns null when the
     * queue is empty or unavailable. Removal follows the read, so if peek throws, the entry stays
     * queued.
     */
    public JSONObject peek() throws Exception {
        init();

        if (fileObjectQueue == null) {
            Log.e(TAG, "fileObjectQueue is null");
            return null;
        }

        int size = fileObjectQueue.size();
        Log.v(TAG, "fileObjectQueue.size() " + size);
        if (size == 0) {
            return null;
        }

        JSONObject data = fileObjectQueue.peek();
        fileObjectQueue.remove();
        return data;
    }

    public class JSONConverter implements FileObjectQueue.Converter<JSONObject> {

        @Override
        public JSONObject from(byte[] bytes) throws IOException {
            // Malformed JSON yields null, and peek still removes that entry. A null result
            // therefore does not mean the queue is empty.
            if (bytes == null) {
                Log.e(TAG, "bytes is null");
                return null;
            }

            try {
                // Decodes with the platform default charset, which on Android is UTF-8, matching
                // toStream.
                return new JSONObject(new String(bytes));
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public void toStream(JSONObject jsonObject, OutputStream outputStream) throws IOException {
            // add already rejects null, so this only guards direct calls.
            if (jsonObject == null) {
                Log.e(TAG, "jsonObject is null");
                return;
            }

            if (outputStream == null) {
                Log.e(TAG, "outputStream is null");
                return;
            }

            try {
                outputStream.write(jsonObject.toString().getBytes("UTF-8"));
                outputStream.close();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
