package org.renmevik.M16.M16_Presenter;

import org.renmevik.M16.M16_Model.UploadResult;

/**
 * Told of an upload's progress (bytes written per chunk) and, once, of its end.
 */
public interface IProgressListener {
    /**
     * An int, so one chunk can't exceed about 2 GB.
     */
    void onUpdate(int accumulationSize);

    void onComplete(UploadResult uploadResult);
}
