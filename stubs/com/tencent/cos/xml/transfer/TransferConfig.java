// Stand-in for the Tencent COS client (com.tencent.cos.xml): transfer settings (none: uploads go in one PUT). Not the real library.
package com.tencent.cos.xml.transfer;

public class TransferConfig {
    public static class Builder {
        public TransferConfig build() {
            return new TransferConfig();
        }
    }
}
