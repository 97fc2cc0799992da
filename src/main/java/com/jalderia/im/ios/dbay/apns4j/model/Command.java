/*
 * Holds integer APNs command codes: two send variants and an error command.
 */
package com.jalderia.im.ios.dbay.apns4j.model;

//apns协议使用的命令
public class Command
{
    public static final int SEND = 1;
    public static final int SEND_V2 = 2;
    public static final int ERROR = 8;
}
