package org.renmevik.M16.M16_Presenter;

import android.content.Context;

import java.util.List;

import org.renmevik.M16.M16_Model.UploadResult;

/**
 * Between F_F16_Action_List and F_F16_ActionListPresenter.
 */
public interface F_F16_ActionListContract {

    /**
     * checkFileTaskPostExecute is given the Activity the check was started with, not a stored one.
     */
    interface IView {
        /** The leftover uploads found by checkFile, on the main thread (null when none could be read). */
        void checkFileTaskPostExecute(Context context, List<UploadResult> resultList);

        /** Every picked picture has been handed to MyUpload. */
        void onUploadPublicAlbumFinish();
    }
}
