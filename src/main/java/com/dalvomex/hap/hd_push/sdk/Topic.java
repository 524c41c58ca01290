/*
 * One subscription, a topic name and its QoS level, set through setters and written by Gson into
 * SPUtil's topic list.
 */
package com.dalvomex.hap.hd_push.sdk;

/**
 * A subscribed topic.
 */
public class Topic
{
    private String topicName;
    private int qos;

    public String getTopicName()
    {
        return topicName;
    }

    public void setTopicName(String topicName)
    {
        this.topicName = topicName;
    }

    public int getQos()
    {
        return qos;
    }

    public void setQos(int qos)
    {
        this.qos = qos;
    }
}
