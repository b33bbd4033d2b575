package org.renmevik.M16.M16_Model;

/**
 * A progress step for MyUpload's notification: bytes written since the last step and the kind of
 * step (0 failed file, 2 progress, 3 all done).
 */
public class UploadStatus {
    /**
     * This is an int, so a single step can't hold more than about 2 GB.
     */
    public int accumulationSize;
    public int flag;
}
