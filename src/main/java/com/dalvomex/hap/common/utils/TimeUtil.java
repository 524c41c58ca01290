package com.dalvomex.hap.common.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The server's clock: the device clock corrected by the Date header of the last server answer.
 */
public class TimeUtil {
    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";
    private static TimeUtil instance;
    private long offset;

    private TimeUtil() {
    }

    public static synchronized TimeUtil getInstance() {
        if (instance == null) {
            instance = new TimeUtil();
        }
        return instance;
    }

    public void setServiceTime(Date serviceTime) {
        offset = serviceTime.getTime() - System.currentTimeMillis();
    }

    /**
     * The server's current time as "yyyy-MM-dd HH:mm:ss".
     */
    public String getServiceTime() {
        return new SimpleDateFormat(PATTERN).format(new Date(System.currentTimeMillis() + offset));
    }

    /**
     * Reads a server time such as "2018-05-07 10:30:00"; null when it is not one.
     */
    public static Date fomatTime(String time) {
        try {
            return new SimpleDateFormat(PATTERN).parse(time);
        } catch (ParseException e) {
            return null;
        }
    }
}
