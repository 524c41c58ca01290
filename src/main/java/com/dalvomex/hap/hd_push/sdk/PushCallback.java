/*
 * Listener the push side notifies of connection success, failure and loss, arriving messages with
 * their topic, and notification clicks.
 */
package com.dalvomex.hap.hd_push.sdk;

/**
 * Callbacks of the push service.
 */
public interface PushCallback
{
    void connectSuccess();

    void connectError(Throwable cause);

    void connectLost(Throwable cause);

    void messageArrived(String topic, String message);

    void notificationClicked(String content);
}
