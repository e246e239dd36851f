/*
 * Server addresses: a system property can override the base, and the API root appends api/ to it.
 */
package com.solbeno.tutor.ui.connect;

public class ConfigURL {
    public static final String BASE_URL = System.getProperty("tutor.base.url", "https://api.example/");
    public static final String HOME_API_URL = BASE_URL + "api/";
}
