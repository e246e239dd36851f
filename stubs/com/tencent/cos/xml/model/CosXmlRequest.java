// Stand-in for the Tencent COS client (com.tencent.cos.xml): the request a result belongs to. Not the real library.
package com.tencent.cos.xml.model;

public class CosXmlRequest {
}
