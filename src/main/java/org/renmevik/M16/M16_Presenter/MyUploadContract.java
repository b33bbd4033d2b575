/*
 * Declares the two interfaces between the upload service and its presenter. IView is implemented
 * by the service, which takes request sizes and pool callbacks. IUploadPresenter holds the file
 * flags, the thread pool, file naming and the request-size lookup that the service calls.
 */
package org.renmevik.M16.M16_Presenter;

import android.content.Context;

import java.util.concurrent.ThreadPoolExecutor;

import org.renmevik.M16.M16_Model.UploadResult;

/**
 * Between the MyUpload service and MyUploadPresenter.
 */
public interface MyUploadContract {

    interface IView {
        void setRequestDataSize(int size);

        void afterExecute(Runnable r, Throwable t);
    }

    interface IUploadPresenter {
        ThreadPoolExecutor initThreadPool(ThreadPoolExecutor threadPoolExecutor, String filePath);

        void setFileFlag(Context context, String path, int flag);

        void cancelAllTask();

        void afterThreadFinish(Context context, UploadResult uploadResult);

        String getFileName(String filePath);

        void getRequestDataSize(Context context, String hospital, String id, String pat, String path, String taskName);

        void upDateFlag(Context context, int flag);
    }
}
