// Stand-in for the Tencent COS client (com.tencent.cos.xml): the object store's base URL; objects live at <host><bucket>/<key>. Not the real library.
package com.tencent.cos.xml;

public class CosXmlService {
    private final String host;

    public CosXmlService(String host) {
        this.host = host;
    }

    public String getHost() {
        return host;
    }
}
