package com.dalvomex.hap.hd_push.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps the push service going: when (re)started, it starts PushService again
 * if push was set up before but is not running in this process.
 */
public class RemoteService extends Service
{
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        MqttManager manager = MqttManager.getInstance();
        if (!manager.isStart() && !manager.isConnect() && SPUtil.getUri(this) != null)
        {
            // Without an option PushService rebuilds the connection from SPUtil
            startService(new Intent(this, PushService.class));
        }
        return START_STICKY;
    }
}
