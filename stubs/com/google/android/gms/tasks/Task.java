// Stand-in for Play services' Task (not served here): a task that has ended with a result or an
// exception; each listener added to it runs on the main thread, as Play services runs them.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

public class Task<T> {

    private final T result;
    private final Exception exception;

    public Task(T result, Exception exception) {
        this.result = result;
        this.exception = exception;
    }

    public boolean isSuccessful() {
        return exception == null;
    }

    /**
     * Null on failure; Play services throws.
     */
    public T getResult() {
        return result;
    }

    public Exception getException() {
        return exception;
    }

    public Task<T> addOnSuccessListener(OnSuccessListener<? super T> listener) {
        if (isSuccessful()) {
            enPrincipal(() -> listener.onSuccess(result));
        }
        return this;
    }

    /**
     * Activity ignored, unlike Play services.
     */
    public Task<T> addOnSuccessListener(Activity activity, OnSuccessListener<? super T> listener) {
        return addOnSuccessListener(listener);
    }

    public Task<T> addOnFailureListener(OnFailureListener listener) {
        if (!isSuccessful()) {
            enPrincipal(() -> listener.onFailure(exception));
        }
        return this;
    }

    public Task<T> addOnCompleteListener(OnCompleteListener<T> listener) {
        enPrincipal(() -> listener.onComplete(this));
        return this;
    }

    private static void enPrincipal(Runnable accion) {
        new Handler(Looper.getMainLooper()).post(accion);
    }
}
