package org.renmevik.M16.M16_Presenter;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import net.sqlcipher.database.SQLiteDatabase;

import org.renmevik.M16.M16_Model.SharedData;
import org.renmevik.M16.M16_Model.UploadResult;
import org.renmevik.M16.MyUpload;
import org.renmevik.M16.UploadDBHelper;
import org.renmevik.dataclass.MyDB;
import org.renmevik.dataclass.MyKey;

/**
 * Presenter for the action list: leftover uploads from the upload DB, the album pick and the
 * MyUpload starts.
 */
public class F_F16_ActionListPresenter {
    public Activity mActivity;
    public F_F16_ActionListContract.IView mView;
    /**
     * A cancelled AsyncTask never reaches onPostExecute, so cancelAllTask has to clear this list
     * itself.
     */
    public List<AsyncTask> mTasks = new ArrayList<>();

    public F_F16_ActionListPresenter(Activity activity, F_F16_ActionListContract.IView view) {
        this.mActivity = activity;
        this.mView = view;
    }

    /**
     * Cancels the checks still running, so none calls back into a destroyed view.
     */
    public void cancelAllTask() {
        for (AsyncTask task : mTasks) {
            // With true, a running doInBackground is interrupted, and the view is not called back.
            task.cancel(true);
        }
        mTasks.clear();
    }

    /**
     * Reads the UploadFile rows (all of them, or with all false only the idle ones, not those
     * MyUpload has queued or is sending) whose files still exist, and hands them to the view as
     * UploadResults on the main thread.
     */
    public void checkFile(final Activity activity, final boolean all) {
        AsyncTask<Void, Void, List<UploadResult>> task = new AsyncTask<Void, Void, List<UploadResult>>() {
            @Override
            public List<UploadResult> doInBackground(Void... voids) {
                try {
                    SQLiteDatabase userDb = MyDB.getInstance(MyKey.getInstance(activity).key, activity).userDB;
                    // Makes sure the table exists before the query, since checkFile may run before
                    // anything else has created it.
                    UploadDBHelper.createSQLiteTable(userDb);
                    // With all false, only rows with flag 0 are read. Rows queued (1) or being
                    // sent (2) by MyUpload are left out.
                    List<ContentValues> rows = all
                            ? UploadDBHelper.customQuery(userDb, null, null)
                            : UploadDBHelper.customQuery(userDb, "flag = ?",
                            new String[]{String.valueOf(SharedData.Flag_Thread_Normal)});
                    List<UploadResult> resultList = new ArrayList<>();
                    for (ContentValues row : rows) {
                        String filePath = row.getAsString("filePath");
                        // A row whose file is gone, or that has no path, is skipped but stays in
                        // the table.
                        if (filePath != null && new File(filePath).exists()) {
                            UploadResult result = new UploadResult();
                            result.filePath = filePath;
                            result.hospitalID = row.getAsString("hospitalID");
                            // The account column becomes useridno, which later goes out as
                            // IDNumber.
                            result.useridno = row.getAsString("account");
                            result.ptchtno = row.getAsString("patNumber");
                            resultList.add(result);
                        }
                    }
                    return resultList;
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            public void onPostExecute(List<UploadResult> resultList) {
                // Removed before the view is called, so a cancelAllTask from the view does not
                // cancel a finished task.
                mTasks.remove(this);
                mView.checkFileTaskPostExecute(activity, resultList);
            }
        };
        mTasks.add(task);
        // The pool executor lets checks run side by side instead of queueing behind other
        // AsyncTasks on the serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Sends a control command (SharedData.MyAction) to MyUpload.
     */
    public void sendAction(Activity activity, String action) {
        Intent intent = new Intent(activity, MyUpload.class);
        intent.putExtra(SharedData.MyAction, action);
        activity.startService(intent);
    }

    /**
     * Opens the picture picker (several pictures allowed); the pick comes back to the activity
     * under request 999.
     */
    public void getAlbums() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        // Started from the activity, so the result reaches M16_I01_Activity.onActivityResult,
        // which forwards it to the fragment.
        mActivity.startActivityForResult(intent, 999);
    }

    public boolean hasSdcard() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /**
     * A readable file path for a picked picture: a file uri's own path, otherwise the picture
     * copied into a file in the cache folder. A picture that can't be read throws.
     */
    public String getPath(Activity activity, Uri uri) {
        // A file uri is used in place, with no copy.
        if ("file".equals(uri.getScheme())) {
            return uri.getPath();
        }
        try {
            // createTempFile gives each pick its own name, so several pictures never overwrite one
            // another. The suffix is .jpg whatever the picture's type.
            File file = File.createTempFile("album_", ".jpg", activity.getCacheDir());
            try (InputStream is = activity.getContentResolver().openInputStream(uri);
                 OutputStream os = new FileOutputStream(file)) {
                // The picture is copied in 8 KB chunks, so it is never held whole in memory.
                byte[] buffer = new byte[8192];
                int len;
                while ((len = is.read(buffer)) != -1) {
                    os.write(buffer, 0, len);
                }
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            // The failure is rethrown unchecked, with the uri in the message.
            throw new IllegalStateException("cannot read " + uri, e);
        }
    }

    /**
     * Starts one MyUpload per picked picture (UploadFlag 1: the picture stays in the album, so a
     * failed upload is not kept), then tells the view.
     */
    public void uploadAlbum(Activity activity, List<String> pathArr, String hospitalID, String idNumber, String patNumber) {
        // One service start per path. An empty list starts nothing, but the view is still told.
        for (String path : pathArr) {
            startUpload(activity, path, hospitalID, idNumber, patNumber, 1);
        }
        // The view is told once the services are started, not once the uploads finish.
        mView.onUploadPublicAlbumFinish();
    }

    /**
     * Starts MyUpload for one picture; with UploadFlag 0 a failed upload is kept for the retry offer.
     */
    public static void startUpload(Context context, String path, String hospitalID, String idNumber, String patNumber, int uploadFlag) {
        // Every call delivers its own intent to MyUpload, one file each.
        Intent intent = new Intent(context, MyUpload.class);
        intent.putExtra(SharedData.FilePath, path);
        intent.putExtra("HospitalID", hospitalID);
        intent.putExtra("IDNumber", idNumber);
        intent.putExtra("PatNumber", patNumber);
        // 0 comes from the camera and keeps a failed file for a retry. 1 comes from the album and
        // does not.
        intent.putExtra("UploadFlag", uploadFlag);
        context.startService(intent);
    }
}
