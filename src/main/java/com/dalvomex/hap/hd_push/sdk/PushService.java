package com.dalvomex.hap.hd_push.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Starts the MQTT connection with the PushOption given by {@link HDPush#init},
 * or with the saved settings when it is restarted without one.
 */
public class PushService extends Service
{
    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        Context context = getApplicationContext();
        if (HDPush.context == null)
        {
            // Restarted by the system: HDPush.init was not called in this process
            HDPush.context = context;
        }
        MqttManager manager = MqttManager.getInstance();
        PushOption option = null;
        if (intent != null)
        {
            option = (PushOption) intent.getSerializableExtra(PushOption.class.getName());
        }
        if (option != null)
        {
            if (!manager.isStart() || !manager.isConnect())
            {
                manager.startPush(context, option.getUri(), option.getClientId());
                manager.connect(context, option.isCleanSession(), option.getTimeOut(),
                        option.getKeepAliveInterval(), option.getUserName(), option.getPassWord());
            }
        } else if (!manager.isStart())
        {
            // No option: rebuild from the saved settings. A started client is left alone,
            // it is either still connecting or reconnecting by itself.
            String uri = SPUtil.getUri(context);
            String clientId = SPUtil.getClientId(context);
            if (uri != null && clientId != null)
            {
                manager.startPush(context, uri, clientId);
                manager.connect(context, SPUtil.getCleanSession(context), SPUtil.getTimeOut(context),
                        SPUtil.getKeepAliveInterval(context), SPUtil.getUserName(context), SPUtil.getPassword(context));
            }
        }
        return START_STICKY;
    }
}
