package com.app.gamemaker;

import android.util.Base64;

/**
 * The field is set once when the class loads; changing the system property later has no effect.
 */
public class ServerConfig {
    // The JVM system property gamemaker.serverUrl, when set, points the version check elsewhere.
    public static String serverUrl = System.getProperty("gamemaker.serverUrl",
            new String(Base64.decode("aHR0cDovLzEzOS4xOTkuMTEuMTczL2dhbWVtYWtlci9NYWluRW50cnk=\n", 0)));
    public static final int REQUEST_TYPE_GET = 0;
    public static final int REQUEST_TYPE_POST = 1;
}
