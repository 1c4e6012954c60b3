package com.huawei.hms.push;

/** Stand-in for Huawei Push Kit's received message (no registry serves HMS here): its data text. */
public class RemoteMessage {
    private final String data;

    public RemoteMessage(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
