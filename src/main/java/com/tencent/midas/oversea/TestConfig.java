package com.tencent.midas.oversea;

/** Result codes that replace the provide server's answers while testing; 0 keeps the real ones. */
public class TestConfig {
    public static int retCodeProvide = 0;
    public static int retCodeReProvide = 0;
}
