/*
 * Holds the one MQTT client of the push SDK and passes what happens on it to the app. startPush
 * builds the client, installs its callback and saves the URI and client ID through SPUtil. connect
 * then opens the session and subscribes to this client's own "$client/<id>/+" topics, and
 * subscribe and publish act only while connected. Each incoming payload is parsed as JSON and may
 * raise a system notification; it is then reported as a package-scoped broadcast followed by the
 * PushCallback, and the retained copy on its topic is cleared. Connection success, failure and
 * loss follow the same broadcast-then-callback order. startPush must run before connect, because
 * connect calls mqttClient without a null check.
 */
package com.dalvomex.hap.hd_push.sdk;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttClientPersistence;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.MqttPersistenceException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * Mqtt管理类
 */

class MqttManager
{
    private static final String TAG = MqttManager.class.getName();
    /**
     * Created only by startPush and set to null by disConnect after a successful disconnect, so
     * subscribe, publish and isConnect test it for null before use.
     */
    private MqttAndroidClient mqttClient;

    /**
     * Set through setCallback; it may stay null, so each use below is guarded.
     */
    private PushCallback callback;

    public PushCallback getCallback()
    {
        return callback;
    }

    /**
     * Created on the first successful subscribe and only grows: every subscribe appends a new
     * entry, even for a topic already listed, and the whole list is then saved through
     * SPUtil.setTopicList.
     */
    private List<Topic> topics;

    private MqttManager()
    {
    }

    /**
     * Becomes true as soon as connect is called, before the broker answers, and false only in
     * disConnect, so it records that a connection was requested; isConnect reports the actual link
     * state.
     */
    private boolean isStart = false;

    /**
     * volatile lets the double-checked locking in getInstance hand a fully built instance to other
     * threads.
     */
    private static volatile MqttManager instance = null;

    /**
     * The unlocked first test skips the lock once the instance exists; the second test inside the
     * lock stops two racing threads from each creating one.
     */
    static MqttManager getInstance()
    {
        if (instance == null)
        {
            synchronized (MqttManager.class)
            {
                if (instance == null)
                {
                    instance = new MqttManager();
                }
            }
        }
        return instance;
    }

    void setCallback(PushCallback callback)
    {
        this.callback = callback;
    }

    /**
     * Only builds the client and its callback; no connection opens until connect.
     * MemoryPersistence keeps in-flight QoS state in memory, so that state does not outlive the
     * process. Each call replaces mqttClient.
     */
    void startPush(final Context context, String uri, String clientId)
    {
        MqttClientPersistence mqttClientPersistence = new MemoryPersistence();

        SPUtil.setUri(context, uri);
        SPUtil.setClientId(context, clientId);
        mqttClient = new MqttAndroidClient(context, uri, clientId, mqttClientPersistence);
        mqttClient.setCallback(new MqttCallback()
        {
            @Override
            public void connectionLost(Throwable cause)
            {
                {
                    // Loss is reported as a broadcast limited to this package, then through the
                    // callback if one is set.
                    Intent intent = new Intent();
                    intent.setAction("com.dalvomex.hap.hd_push.sdk.connectLost");
                    intent.setPackage(context.getPackageName());
                    intent.putExtra("cause", cause);
                    context.sendBroadcast(intent);
                }
                if (callback != null)
                {
                    callback.connectLost(cause);
                }
            }

            @Override
            public void messageArrived(String topic, MqttMessage message) throws Exception
            {
                if (message.getPayload().length == 0)
                {
                    // The broker's copy of our own clearing below: not a message
                    return;
                }
                // The String constructor without a charset decodes with the platform default
                // charset.
                String m = new String(message.getPayload());
                // For type "notice" this shows a notification; its return value is not kept, so
                // the broadcast and callback below carry the raw payload m.
                parseMessage(m);
                {
                    Intent intent = new Intent();
                    intent.setAction("com.dalvomex.hap.hd_push.sdk.messageArrived");
                    intent.setPackage(context.getPackageName());
                    intent.putExtra("topic", topic);
                    intent.putExtra("message", m);
                    context.sendBroadcast(intent);
                }
                if (callback != null)
                {
                    callback.messageArrived(topic, m);
                }
                // 清除该主题上的保留消息，最多尝试3次
                MqttMessage msg = new MqttMessage(new byte[0]);
                // An empty retained publish makes the broker drop the retained message on this
                // topic, so it is not delivered again on the next subscribe.
                msg.setRetained(true);
                // Up to three attempts; the first success ends the loop, and each failure is only
                // logged. MqttPersistenceException must be caught before MqttException because it
                // is a subclass of it.
                for (int tryTimes = 0; tryTimes < 3; tryTimes++)
                {
                    try
                    {
                        mqttClient.publish(topic, msg);
                        break;
                    } catch (MqttPersistenceException e)
                    {
                        // tryTimes + 1 gives the attempt number, so the second failure logs "/ 2 /
                        // 3".
                        Log.e(MqttManager.class.getName(), "Failed to persist topic message [{}],try [{}] times,total [{}] times! / " + topic + " / " + (tryTimes + 1) + " / 3");
                    } catch (MqttException e)
                    {
                        Log.e(MqttManager.class.getName(), "Failed to persist topic message [{}],try [{}] times,total [{}] times! / " + topic + " / " + (tryTimes + 1) + " / 3");
                    }
                }
            }

            @Override
            public void deliveryComplete(IMqttDeliveryToken token)
            {

            }
        });
    }

    /**
     * 解析用户需要的信息
     */
    private String parseMessage(String msg)
    {

        // Any exception, including a non-object payload that fails the JsonObject cast, is
        // swallowed, and the input string is returned unchanged.
        try
        {
            JsonParser jsonParser = new JsonParser();
            JsonObject jsonObject = (JsonObject) jsonParser.parse(msg);
            Message message = new Message();
            // Each field is used only when present and not JSON null. A missing type becomes
            // "remind", a missing title becomes the app label and a missing body becomes fixed
            // text. Example: {"messageType":"notice"} gives a notice titled with the app name, the
            // default body and null content.
            if (jsonObject.has("messageType")
                    && jsonObject.get("messageType") != null
                    && !(jsonObject.get("messageType") instanceof JsonNull))
            {
                message.setMessageType(jsonObject.get("messageType")
                        .getAsString());
            } else
            {
                message.setMessageType("remind");
            }
            if (jsonObject.has("messageTitle")
                    && jsonObject.get("messageTitle") != null
                    && !(jsonObject.get("messageTitle") instanceof JsonNull))
            {
                message.setMessageTitle(jsonObject.get("messageTitle")
                        .getAsString());
            } else
            {
                message.setMessageTitle(getApplicationName(HDPush.context));
            }
            if (jsonObject.has("messageBody")
                    && jsonObject.get("messageBody") != null
                    && !(jsonObject.get("messageBody") instanceof JsonNull))
            {
                message.setMessageBody(jsonObject.get("messageBody")
                        .getAsString());
            } else
            {
                message.setMessageBody("您有条新消息");
            }
            if (jsonObject.has("content") && jsonObject.get("content") != null
                    && !(jsonObject.get("content") instanceof JsonNull))
            {
                // toString keeps the JSON form, so a string value hi becomes "hi" with its quotes,
                // and an object stays as JSON text.
                message.setContent(jsonObject.get("content").toString());
            }
            // Only "notice" shows a notification. Both "notice" and "remind" return the content,
            // which is null when content was absent; any other type leaves the raw text as the
            // result.
            if (message != null && message.getMessageType() != null)
            {
                if (message.getMessageType().equals("notice"))
                {
                    if (HDPush.context != null)
                    {
                        showNotification(HDPush.context, message);
                    }
                    msg = message.getContent();
                } else if (message.getMessageType().equals("remind"))
                {
                    msg = message.getContent();
                }
            }
        } catch (Exception e)
        {
        }
        return msg;
    }

    /**
     * 弹出通知
     */
    private int showNotification(Context context, Message msg)
    {
        PackageManager pm = context.getPackageManager();
        // Stays 0 if the package lookup fails, and 0 is then passed as the small icon.
        int icon = 0;
        try
        {
            ApplicationInfo ainfo = pm.getApplicationInfo(
                    context.getPackageName(), 0);
            icon = ainfo.icon;
        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
        Random random = new Random();
        // The random id is used both as the notification id and as the PendingIntent request code.
        // This gives each notification its own PendingIntent, so FLAG_UPDATE_CURRENT does not
        // overwrite another notification's "content" extra, unless two random ids happen to match.
        int id = random.nextInt();
        Intent intent = new Intent();
        // Action and category match the filter that HDPush.init registers, so a tap reaches its
        // Receiver, which forwards "content" to notificationClicked; setPackage keeps the
        // broadcast inside this app.
        intent.setAction("com.dalvomex.hap.hd_push.NOTIFICATION_CLICK");
        intent.addCategory(context.getPackageName());
        intent.setPackage(context.getPackageName());
        intent.putExtra("content", msg.getContent());
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context).setSmallIcon(icon)
                .setContentTitle(msg.getMessageTitle()).setAutoCancel(true).setContentIntent(pendingIntent)
                .setContentText(msg.getMessageBody());
        Notification notifi = builder.build();
        // DEFAULT_ALL adds the default sound, vibration and lights.
        notifi.defaults = Notification.DEFAULT_ALL;
        manager.notify(id, notifi);
        return id;
    }

    /**
     * Credentials are set only when they are non-empty, and automatic reconnect is on. The result
     * arrives later on the listener. The settings are saved to SPUtil right after the connect
     * request is issued, whatever its outcome, and are not saved if connect throws at once.
     */
    void connect(final Context context, boolean cleanSession, int timeOut, int keepAliveInterval, String userName, String passWord)
    {
        Log.i(TAG, "连接中");
        isStart = true;
        try
        {
            MqttConnectOptions mqttConnectOptions = new MqttConnectOptions();
            // 清除缓存
            mqttConnectOptions.setCleanSession(cleanSession);
            mqttConnectOptions.setConnectionTimeout(timeOut);
            mqttConnectOptions.setKeepAliveInterval(keepAliveInterval);
            mqttConnectOptions.setAutomaticReconnect(true);
            if (userName != null && !userName.equals(""))
            {
                mqttConnectOptions.setUserName(userName);
            }
            if (passWord != null && !passWord.equals(""))
            {
                mqttConnectOptions.setPassword(passWord.toCharArray());
            }
            Log.i(TAG, "开始连接到服务器 ");
            mqttClient.connect(mqttConnectOptions, "Connect", new IMqttActionListener()
            {
                @Override
                public void onSuccess(IMqttToken asyncActionToken)
                {
                    Log.i(TAG, "连接成功");
                    try
                    {
                        // Subscribes at QoS 1 to the wildcard under this client's id. On failure
                        // it retries once at once, then logs both errors. connectSuccess is
                        // broadcast and called back whether or not the subscription worked.
                        subscribe(context,"$client/"+mqttClient.getClientId()+"/+",1);
                    } catch (MqttException e1)
                    {
                        try
                        {
                            subscribe(context, "$client/" + mqttClient.getClientId() + "/+", 1);
                        } catch (MqttException e)
                        {
                            Log.e(TAG,e.getMessage());
                        }
                        Log.e(TAG,e1.getMessage());
                    }
                    {
                        Intent intent = new Intent();
                        intent.setAction("com.dalvomex.hap.hd_push.sdk.connectSuccess");
                        intent.setPackage(context.getPackageName());
                        context.sendBroadcast(intent);
                    }
                    if (callback != null)
                    {
                        callback.connectSuccess();
                    }
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception)
                {
                    // Failure is reported as a broadcast, then through the callback, with the
                    // exception attached to both.
                    Log.i(TAG, "连接失败");
                    {
                        Intent intent = new Intent();
                        intent.setAction("com.dalvomex.hap.hd_push.sdk.connectError");
                        intent.setPackage(context.getPackageName());
                        intent.putExtra("exception", exception);
                        context.sendBroadcast(intent);
                    }
                    if (callback != null)
                    {
                        callback.connectError(exception);
                    }
                }
            });
            SPUtil.setCleanSession(context, cleanSession);
            SPUtil.setTimeOut(context, timeOut);
            SPUtil.setKeepAliveInterval(context, keepAliveInterval);
            SPUtil.setUserName(context, userName);
            SPUtil.setPassword(context, passWord);
        } catch (MqttException e)
        {
            Log.i(TAG, "连接失败");
        }

    }

    void disConnect()
    {
        // Cleared even when there is no live connection; in that case mqttClient is left as it is.
        isStart = false;
        if (mqttClient != null && mqttClient.isConnected())
        {
            try
            {
                mqttClient.disconnect();
                // Paho forgets the connection at once but the client only when told, later:
                // isConnected() on it throws until then
                mqttClient = null;
            } catch (MqttException e)
            {
                Log.e(TAG, e.getMessage());
            }
        }
    }

    void subscribe(Context context, String topic, int qos) throws MqttException
    {
        // When not connected nothing happens: no subscription is made and nothing is recorded in
        // topics.
        if (mqttClient != null && mqttClient.isConnected())
        {
            mqttClient.subscribe(topic, qos);
            if (topics == null)
            {
                topics = new ArrayList<>();
            }
            Topic t = new Topic();
            t.setTopicName(topic);
            t.setQos(qos);
            topics.add(t);
            SPUtil.setTopicList(context, topics);
        }
    }

    void publish(String topic, String message, int qos, boolean retain) throws MqttException
    {
        // When not connected the message is dropped without an error; getBytes encodes with the
        // platform default charset.
        if (mqttClient != null && mqttClient.isConnected())
        {
            mqttClient.publish(topic, message.getBytes(), qos, retain);
        }
    }

    boolean isConnect()
    {
        return mqttClient != null && mqttClient.isConnected();
    }

    boolean isStart()
    {
        return isStart;
    }

    /**
     * 取得应用名称
     *
     * @return 当前应用的名称
     */
    public String getApplicationName(Context context)
    {
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try
        {
            // Looks up the running app by its own package name; parseMessage passes HDPush.context
            // here.
            packageManager = context.getApplicationContext().getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(
                    context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e)
        {
            applicationInfo = null;
        }
        String applicationName = (String) packageManager.getApplicationLabel(applicationInfo);
        return applicationName;
    }
}
