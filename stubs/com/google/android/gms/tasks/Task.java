// Stand-in for Google Play services' Task (a sign-in service, not rebuilt): it is complete when
// made, and runs each listener on the main thread.
package com.google.android.gms.tasks;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class Task<T> {
    private final T result;

    public Task(T result) {
        this.result = result;
    }

    public boolean isSuccessful() {
        return true;
    }

    public T getResult() {
        return result;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        Log.i("PlayGames", "addOnCompleteListener");
        new Handler(Looper.getMainLooper()).post(() -> listener.onComplete(this));
        return this;
    }
}
