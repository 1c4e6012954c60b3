package com.huawei.hms.maps;

/** Stand-in for Huawei Map Kit's set-up (no registry serves HMS here): keeps the API key. */
public final class MapsInitializer {
    private static String apiKey;

    private MapsInitializer() {
    }

    public static void setApiKey(String key) {
        // Only stored; nothing here reads it.
        apiKey = key;
    }
}
