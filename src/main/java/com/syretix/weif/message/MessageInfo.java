package com.syretix.weif.message;

/** A message of the message centre; read status 0 is unread. */
public class MessageInfo {
    private final int readStatus;

    public MessageInfo(int readStatus) {
        this.readStatus = readStatus;
    }

    public int getReadStatus() {
        return readStatus;
    }
}
