/*
 * Mutable holder of one push message. Its type, title, body and content are plain strings with
 * getters and setters and no checks, and each stays null until its setter runs.
 */
package com.dalvomex.hap.hd_push.sdk;

/**
 * A parsed push message.
 */
public class Message
{
    private String messageType;
    private String messageTitle;
    private String messageBody;
    private String content;

    public String getMessageType()
    {
        return messageType;
    }

    public void setMessageType(String messageType)
    {
        this.messageType = messageType;
    }

    public String getMessageTitle()
    {
        return messageTitle;
    }

    public void setMessageTitle(String messageTitle)
    {
        this.messageTitle = messageTitle;
    }

    public String getMessageBody()
    {
        return messageBody;
    }

    public void setMessageBody(String messageBody)
    {
        this.messageBody = messageBody;
    }

    public String getContent()
    {
        return content;
    }

    public void setContent(String content)
    {
        this.content = content;
    }
}
