/*
 * Two public String fields; compare remind with the constants using equals, not ==.
 */
package com.brivatix.sqk.model.chat;

/**
 * {
 * "remind":"1",
 * "remindtype":"您已发言,请等待1分钟"
 * }
 */
public class SystemMessageEntity {
    public final static String REMIND_TIME_UESR = "1";
    public final static String REMIND_CONCURRENCE_USER = "2";
    public String remind; //提醒方式  1表示时间方式(游客) 2 表示为屏蔽词和并发控制
    public String remindtype;
}
