/*
 * Serializable settings for one MQTT connection: broker URI, client id, session cleaning, connect
 * timeout, keep-alive and credentials. Being Serializable lets it travel as an Intent extra to
 * PushService, which hands its values to MqttManager.
 */
package com.dalvomex.hap.hd_push.sdk;

import java.io.Serializable;

/**
 * Connection options for the push service, passed to {@link HDPush#init}.
 */
public class PushOption implements Serializable
{
    /**
     * A fixed version id keeps serialized instances readable across compatible class changes.
     */
    private static final long serialVersionUID = 1L;

    private String uri;
    private String clientId;
    // Defaults are the same as MqttConnectOptions
    private boolean cleanSession = true;
    /**
     * These defaults match what SPUtil returns when nothing is saved: clean session true, timeout
     * 30 and keep-alive 60.
     */
    private int timeOut = 30;
    private int keepAliveInterval = 60;
    /**
     * The credentials default to null, like the saved-settings getters.
     */
    private String userName;
    private String passWord;

    public String getUri()
    {
        return uri;
    }

    public void setUri(String uri)
    {
        this.uri = uri;
    }

    public String getClientId()
    {
        return clientId;
    }

    public void setClientId(String clientId)
    {
        this.clientId = clientId;
    }

    public boolean isCleanSession()
    {
        return cleanSession;
    }

    public void setCleanSession(boolean cleanSession)
    {
        this.cleanSession = cleanSession;
    }

    public int getTimeOut()
    {
        return timeOut;
    }

    public void setTimeOut(int timeOut)
    {
        this.timeOut = timeOut;
    }

    public int getKeepAliveInterval()
    {
        return keepAliveInterval;
    }

    public void setKeepAliveInterval(int keepAliveInterval)
    {
        this.keepAliveInterval = keepAliveInterval;
    }

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public String getPassWord()
    {
        return passWord;
    }

    public void setPassWord(String passWord)
    {
        this.passWord = passWord;
    }
}
