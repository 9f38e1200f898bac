package com.syretix.weif.ppp.ali;

import com.syretix.weif.util.enc.AES;

/** Pay and VIP helpers, and the decoding of the server's AES-encoded replies. */
public class PU {
    public static String decrypt(String data, String key, String charset) throws Exception {
        return AES.decrypt(data, key, charset);
    }
}
