// Stand-in for the Tencent COS client (com.tencent.cos.xml): starts uploads. Not the real library.
package com.tencent.cos.xml.transfer;

import com.tencent.cos.xml.CosXmlService;

public class TransferManager {
    private final CosXmlService service;

    public TransferManager(CosXmlService service, TransferConfig config) {
        this.service = service;
    }

    public COSXMLUploadTask upload(String bucket, String cosPath, String srcPath, String uploadId) {
        return new COSXMLUploadTask(service.getHost() + bucket + "/" + cosPath, srcPath);
    }
}
