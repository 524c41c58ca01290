/*
 * Persists the push connection settings in the private preferences file "hd_push", one key per
 * PushOption field, plus a topic list as JSON. Each setter writes with apply, and each getter
 * reads through the application context. The getters' defaults are null for URI, client id and
 * credentials, true for clean session, 30 for timeout and 60 for keep-alive; PushService and
 * RemoteService use the null URI or client id to tell that push was never set up.
 */
package com.dalvomex.hap.hd_push.sdk;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.List;

/**
 * Keeps the last connection settings, so the push service can be rebuilt after a restart.
 */
class SPUtil
{
    private static final String NAME = "hd_push";
    private static final String URI = "uri";
    private static final String CLIENT_ID = "clientId";
    private static final String CLEAN_SESSION = "cleanSession";
    private static final String TIME_OUT = "timeOut";
    private static final String KEEP_ALIVE_INTERVAL = "keepAliveInterval";
    private static final String USER_NAME = "userName";
    private static final String PASSWORD = "password";
    private static final String TOPIC_LIST = "topicList";

    private SPUtil()
    {
    }

    private static SharedPreferences sp(Context context)
    {
        // Going through the application context means any Context, even a short-lived one, reaches
        // the same file.
        return context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    static void setUri(Context context, String uri)
    {
        // apply returns before the disk write finishes, but a getter in the same process sees the
        // new value at once.
        sp(context).edit().putString(URI, uri).apply();
    }

    static String getUri(Context context)
    {
        return sp(context).getString(URI, null);
    }

    static void setClientId(Context context, String clientId)
    {
        sp(context).edit().putString(CLIENT_ID, clientId).apply();
    }

    static String getClientId(Context context)
    {
        return sp(context).getString(CLIENT_ID, null);
    }

    static void setCleanSession(Context context, boolean cleanSession)
    {
        sp(context).edit().putBoolean(CLEAN_SESSION, cleanSession).apply();
    }

    static boolean getCleanSession(Context context)
    {
        // The true default matches PushOption's cleanSession default.
        return sp(context).getBoolean(CLEAN_SESSION, true);
    }

    static void setTimeOut(Context context, int timeOut)
    {
        sp(context).edit().putInt(TIME_OUT, timeOut).apply();
    }

    static int getTimeOut(Context context)
    {
        return sp(context).getInt(TIME_OUT, 30);
    }

    static void setKeepAliveInterval(Context context, int keepAliveInterval)
    {
        sp(context).edit().putInt(KEEP_ALIVE_INTERVAL, keepAliveInterval).apply();
    }

    static int getKeepAliveInterval(Context context)
    {
        return sp(context).getInt(KEEP_ALIVE_INTERVAL, 60);
    }

    static void setUserName(Context context, String userName)
    {
        sp(context).edit().putString(USER_NAME, userName).apply();
    }

    static String getUserName(Context context)
    {
        return sp(context).getString(USER_NAME, null);
    }

    static void setPassword(Context context, String password)
    {
        sp(context).edit().putString(PASSWORD, password).apply();
    }

    static String getPassword(Context context)
    {
        return sp(context).getString(PASSWORD, null);
    }

    static void setTopicList(Context context, List<Topic> topics)
    {
        // Topics are stored as a Gson JSON array; one topic named news with qos 1 becomes
        // [{"topicName":"news","qos":1}].
        sp(context).edit().putString(TOPIC_LIST, new Gson().toJson(topics)).apply();
    }
}
