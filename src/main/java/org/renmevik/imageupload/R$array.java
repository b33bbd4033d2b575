package org.renmevik.imageupload;

/**
 * Each value is a compile-time constant, so code using it holds its own copy; regenerate and
 * recompile together or lookups go to the wrong entry.
 */
public final class R$array {
    public static final int EXIF_TAG = 2130903040;
    public static final int Upload_Actions = 2130903041;
    public static final int errCodes = 2130903042;
    public static final int errMsg = 2130903043;
    public static final int errTitle = 2130903044;
    public static final int hospitalLocIDs = 2130903045;
    public static final int hospitalNames = 2130903046;
}
