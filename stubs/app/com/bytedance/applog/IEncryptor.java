package com.bytedance.applog;

/** Stand-in for the AppLog SDK's upload encryptor hook (see {@link AppLog}). */
public interface IEncryptor {
    byte[] encrypt(byte[] data, int size);
}
