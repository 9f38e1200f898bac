package com.galtenor.kxqp.pay;

import com.syretix.weif.util.enc.AES;

/** Encoding of the payment and account requests. */
public class PayHandleUtil {
    public static String encrypt(String plain) {
        // The output format is whatever AES.encrypt produces.
        return AES.encrypt(plain);
    }
}
