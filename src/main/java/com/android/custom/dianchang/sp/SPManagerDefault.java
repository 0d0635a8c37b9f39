/*
 * One shared wrapper on the sp_default file, created lazily and thread-safely by the JVM when
 * getInstance first loads Holder.
 */
package com.android.custom.dianchang.sp;

/**
 * The app's default preferences file.
 */
public class SPManagerDefault extends SPManager {

    private SPManagerDefault() {
        super("sp_default");
    }

    private static class Holder {
        private static final SPManagerDefault INSTANCE = new SPManagerDefault();
    }

    public static SPManagerDefault getInstance() {
        return Holder.INSTANCE;
    }
}
