/*
 * Robolectric shadow that replaces the GIF library's native width and height lookups; both ignore
 * the handle, so every GIF reports 1 by 1 whatever it holds, and it applies only where a test
 * config registers it.
 */
package com.smart.drip;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The GIF library decodes in native code, which the JVM host can't load; its other natives return
 * 0 here, and this gives the decoded frame a size so that GifDrawable can make its bitmap.
 */
@Implements(className = "pl.droidsonroids.gif.GifInfoHandle", isInAndroidSdk = false)
public class ShadowGifInfoHandle {
    @Implementation
    protected static int getWidth(long handle) {
        return 1;
    }

    @Implementation
    protected static int getHeight(long handle) {
        return 1;
    }
}
