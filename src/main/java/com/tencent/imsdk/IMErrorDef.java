package com.tencent.imsdk;

/**
 * Return codes of the IMSDK calls. SUCCESS is 1, the retCode that the login channels and the
 * sign-in server mark success with.
 */
public class IMErrorDef {
    public static final int SUCCESS = 1;
    public static final int NETWORK = 2;
    public static final int SYSTEM = 3;
    public static final int SERVER = 4;
    public static final int QUICKLOGINDATA = 5;
    public static final int NOLOGIN = 6;
    public static final int NEEDGUID = 7;
    public static final int NOUSERDATA = 8;
}
