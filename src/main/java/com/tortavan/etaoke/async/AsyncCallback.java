/*
 * Single-method callback for code to run when background work is done.
 */
package com.tortavan.etaoke.async;

public interface AsyncCallback {
    void onDoneInBackground();
}
