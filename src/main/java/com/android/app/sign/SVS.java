package com.android.app.sign;

import android.content.pm.PackageInfo;
import android.content.pm.Signature;

import java.security.MessageDigest;

/** Checks an installed package's signing certificate against the expected SHA-256 digest. */
public class SVS {
    public static class VerifyResult {
        /** 1 = the signature matches, 0 = it does not, -1 = the expected one could not be had. */
        public final int code;
        public final boolean valid;
        public final boolean passed;

        VerifyResult(int code) {
            this.code = code;
            this.valid = code == 1;
            this.passed = valid;
        }
    }

    /** expected: the hex SHA-256 digest of the signing certificate, any case, colons allowed. */
    public static VerifyResult verify(PackageInfo packageInfo, String expected) {
        Signature[] signatures = packageInfo != null ? packageInfo.signatures : null;
        // No signature or no expected digest counts as a mismatch (0), never -1.
        if (signatures == null || signatures.length == 0 || expected == null) {
            return new VerifyResult(0);
        }
        // Colons are dropped and case is ignored, so "AB:CD:…" matches the "abcd…" that sha256
        // returns.
        String want = expected.replace(":", "");
        // Only the first signature is compared.
        return new VerifyResult(want.equalsIgnoreCase(sha256(signatures[0])) ? 1 : 0);
    }

    static String sha256(Signature signature) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(signature.toByteArray())) {
                // Two lowercase hex digits per byte: the 32-byte digest gives 64 characters.
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
