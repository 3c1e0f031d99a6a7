/*
 * Pay outcome callbacks; each one carries the game's cpOrderId.
 */
package com.torsato.listener;

public interface IPayListener {
    void onSuccess(String orderId, String cpOrderId, String exchange);

    void onFailed(String cpOrderId, String msg);

    void onCancel(String cpOrderId);
}
