package com.dalvomex.hap.hd_push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import org.eclipse.paho.client.mqttv3.MqttException;

/**
 * 注册通知使用：
 * <pre>
 * <code>
 * //修改AndroidManifest.xml，添加下面的广播监听器
 * <receiver
        android:name=".MyReceiver">
        <intent-filter>
            <action android:name="com.dalvomex.hap.hd_push.NOTIFICATION_CLICK" />
            <category android:name="包名（如com.example.myapp）" />
        </intent-filter>
    </receiver>

 //新建MyReceiver类继承BroadcastReceiver
 public class MyReceiver extends BroadcastReceiver
 {
 @Override
 public void onReceive(Context context, Intent intent)
 {
 String content = intent.getStringExtra("content");
 //通知栏被点击，其他处理
 }
 }</code></pre>
 *此类提供了初始化功能和订阅、发布等功能。<br>
 * 注意必须先调用init方法，然后才能调用其他方法,否则多数方法调用无效
 */
public class HDPush
{
    public static Context context;
    /**
     * 初始化
     *
     * @param option   PushOption对象
     * @param callback PushCallback接口，用于回调各种接收消息。
     */
    public static void init(Context context, PushOption option, PushCallback callback)
    {
        MqttManager.getInstance().setCallback(callback);
        Intent intent = new Intent(context, PushService.class);
        intent.putExtra(PushOption.class.getName(), option);
        //启动推送服务
        context.startService(intent);
        context.startService(new Intent(context, RemoteService.class));

        HDPush.context = context;

        IntentFilter callFilter = new IntentFilter();
        callFilter.addAction("com.dalvomex.hap.hd_push.NOTIFICATION_CLICK");
        callFilter.addCategory(context.getPackageName());
        Receiver receiver = new Receiver();
        context.getApplicationContext().registerReceiver(receiver, callFilter);
    }

    public static void disConnect()
    {
        MqttManager.getInstance().disConnect();
    }

    private static class Receiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (MqttManager.getInstance().getCallback() != null)
            {
                MqttManager.getInstance().getCallback().notificationClicked(intent.getStringExtra("content"));
            }
        }
    }

    /**
     * 订阅
     *
     * @param topic 订阅主题
     * @param qos   重试机制,有0，1，2。0最多发送一次,1至少发送一次,2消息绝对只发送一次
     */
    public static void subscribe(Context context, String topic, int qos) throws MqttException
    {
        MqttManager.getInstance().subscribe(context, topic, qos);
    }

    /**
     * 发布消息
     *
     * @param topic   主题，不能使用 + #等特殊字符
     * @param message 消息内容
     * @param qos     重试机制,有0，1，2。0最多发送一次,1至少发送一次,2消息绝对只发送一次
     */
    public static void publish(String topic, String message, int qos, boolean retain) throws MqttException
    {
        MqttManager.getInstance().publish(topic, message, qos, retain);
    }

}
