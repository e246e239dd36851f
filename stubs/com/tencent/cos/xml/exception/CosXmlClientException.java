// Stand-in for the Tencent COS client (com.tencent.cos.xml): the request could not be sent or answered. Not the real library.
package com.tencent.cos.xml.exception;

public class CosXmlClientException extends Exception {
    public CosXmlClientException(Throwable cause) {
        super(cause);
    }
}
