package com.app.gamemaker;

import android.util.Base64;

public class ServerConfig {
    public static String configValue = new String(Base64.decode("aHR0cDovLzEzOS4xOTkuMTEuMTczL2dhbWVtYWtlci9NYWluRW50cnk=\n", 0));
    public static final int REQUEST_TYPE_GET = 0;
    public static final int REQUEST_TYPE_POST = 1;
}
