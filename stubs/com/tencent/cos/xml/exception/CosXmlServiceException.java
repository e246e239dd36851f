// Stand-in for the Tencent COS client (com.tencent.cos.xml): the store refused the request. Not the real library.
package com.tencent.cos.xml.exception;

public class CosXmlServiceException extends Exception {
    public CosXmlServiceException(String message) {
        super(message);
    }
}
