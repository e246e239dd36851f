/*
 * Holds the SDK app id that the application passes to TICManager.init, plus a string key.
 */
package com.solbeno.tutor.demotest;

public class Constants {
    public static final int APPID = 1400000000;
    public static final String LIST_IMAGE = "list_image";
}
