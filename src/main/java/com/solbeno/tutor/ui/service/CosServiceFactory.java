package com.solbeno.tutor.ui.service;

import android.content.Context;

import com.solbeno.tutor.ui.connect.ConfigURL;
import com.tencent.cos.xml.CosXmlService;

public class CosServiceFactory {

    /**
     * Objects go to the backend's cos/ path, which needs no region or keys.
     */
    public static CosXmlService getCosXmlService(Context context, String region, String secretId, String secretKey, boolean isHttps) {
        return new CosXmlService(ConfigURL.BASE_URL + "cos/");
    }
}
