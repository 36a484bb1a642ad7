package cn.net.fendario.xrbridge;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
