// Stand-in for the Tencent COS client (com.tencent.cos.xml): a finished request's result. Not the real library.
package com.tencent.cos.xml.model;

public class CosXmlResult {
    public String accessUrl;
}
