/*
 * Declares a single no-argument callback, onPaySuccess, for implementers to receive.
 */
package com.selterio.order;

public interface OnPayFinish {
    void onPaySuccess();
}
