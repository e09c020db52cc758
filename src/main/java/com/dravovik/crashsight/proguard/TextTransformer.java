package com.dravovik.crashsight.proguard;

/**
 * Called by CrashUtils.transformString. What the transform does is not shown by any caller and it
 * may hide strings, so its body is not written.
 */
public final class TextTransformer {
    private TextTransformer() {}

    public static native String transform(String text);
}
