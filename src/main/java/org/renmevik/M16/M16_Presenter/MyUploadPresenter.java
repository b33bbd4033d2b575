/*
 * Runs file uploads one at a time on a single-thread executor and keeps an encrypted upload table
 * in step with the results. Each worker thread is named after the file path captured when the pool
 * is built, and after every task the view's afterExecute is told what finished. Table writes and
 * the request-size lookup run on the ProcessDB AsyncTask, whose integer code picks the operation:
 * 4 sets one row's flag, 6 measures the request and reports it to the view, and 7 updates flags in
 * bulk. afterThreadFinish removes the row of a successful upload or records a failed one.
 */
package org.renmevik.M16.M16_Presenter;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import java.io.File;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.RunnableFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.sqlcipher.database.SQLiteDatabase;

import org.renmevik.M16.M16_Model.SharedData;
import org.renmevik.M16.M16_Model.UploadResult;
import org.renmevik.M16.UploadDBHelper;
import org.renmevik.M16.WebService_M16;
import org.renmevik.dataclass.MyDB;
import org.renmevik.dataclass.MyKey;
import org.renmevik.util.CCommon;

public class MyUploadPresenter implements MyUploadContract.IUploadPresenter {
    public MyUploadContract.IView mUploadView;

    /**
     * The view is called from both the executor's worker thread (afterExecute) and the main thread
     * (setRequestDataSize).
     */
    public MyUploadPresenter(MyUploadContract.IView view) {
        this.mUploadView = view;
    }

    //region 自定一個 MyProcessTaskResult class 供 new DoSomethingThingTAsk return 物件值
    public class MyProcessTaskResult
    {
        public int flag;
        public Object object;
    }
    //endregion

    //region 非同步進行線程，初始化固定線程數為1，並修改多線程Task名稱與生命週期
    public ThreadPoolExecutor initThreadPool(ThreadPoolExecutor threadPoolExecutor,String filePath){

        // A new pool is built only when none exists or the old one is shut down; otherwise the
        // given executor is returned as is and filePath is not used.
        if(threadPoolExecutor == null || threadPoolExecutor.isShutdown())
        {
            // Core and maximum size are both 1, so tasks run one after another in submission
            // order. Up to 300 wait in the queue, and past that the default rejection policy
            // throws RejectedExecutionException.
            threadPoolExecutor = new ThreadPoolExecutor(
                    1, 1, 10,
                    TimeUnit.MILLISECONDS, new LinkedBlockingDeque<Runnable>(300),
                    new ThreadFactory() {
                        @Override
                        public Thread newThread(Runnable r) {
                            Thread mThread = new Thread(r);
                            // filePath is fixed when the pool is built, so every thread this pool
                            // creates gets the same name, or an empty one if the file is missing
                            // at that moment.
                            File file = new File(filePath);
                            mThread.setName(file.exists() ? file.getName() : "");
                            return mThread;
                        }
                    })
            {

                @Override
                public void beforeExecute(Thread t, Runnable r) {
                }

                @Override
                public void afterExecute(Runnable r, Throwable t) {
                    // This runs on the worker thread itself. Because the single worker is reused,
                    // tasks after the first run on a thread whose name is empty.
                    Thread.currentThread().setName("");

                    // For tasks passed to submit, r is the FutureTask from newTaskFor, and t is
                    // null because FutureTask keeps the task's exception.
                    mUploadView.afterExecute(r, t);
                }

                @Override
                public <T> RunnableFuture<T> newTaskFor(final Runnable runnable, T value) {
                    return new FutureTask<T>(runnable, value) {
                        @Override
                        public String toString() {
                            // Passes the wrapped runnable's toString through, so the view can tell
                            // which task finished from r.
                            return runnable.toString();
                        }

                        @Override
                        public void done() {
                            super.done();
                        }
                    };

                }
            };

        }

        return threadPoolExecutor;
    }
    //endregion

    //region 將開始上傳的檔案路徑 更改 DB flag狀態
    public class CSetFileFlag
    {
        public int flag;
        public String path;
    }
    public void setFileFlag(Context context,String path,int flag){
        CSetFileFlag cSetFileFlag = new CSetFileFlag();
        cSetFileFlag.path = path;
        cSetFileFlag.flag = flag;
        // The flag is written asynchronously, and this method returns before the row is updated.
        new ProcessDB(context,cSetFileFlag,4).execute();
    }
    //endregion

    //region 取消線程 cancelAllTask (尚未實作)
    public void cancelAllTask() {

    }
    //endregion

    //region 上傳線程完成 afterThreadFinish 對 DB action
    public void afterThreadFinish(Context context, UploadResult uploadResult) {
        // Results with flag 1 are ignored. Only flag 0 changes the table, and any other flag opens
        // the database and does nothing.
        if(uploadResult!=null && uploadResult.flag == 1) {
            return;
        }
        // Runs on the caller's thread, and on first use this also opens both databases.
        SQLiteDatabase userDb = MyDB.getInstance(MyKey.getInstance(context).key,context).userDB;
        if(uploadResult!=null && uploadResult.flag == 0) {
            if (uploadResult.isOK)
            {
                try {
                    String fileName = "";
                    File file = new File(uploadResult.filePath);
                    // Rows are keyed by file name. If the file no longer exists, the name is empty
                    // and no row is deleted.
                    fileName = file.exists() ? file.getName() : "";
                    if(fileName!=null && !fileName.equals(""))
                        UploadDBHelper.deleteRow(userDb,fileName);

                }catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
            else {
                //把失敗的路徑加到DB裡
                ContentValues contentValues = new ContentValues();

                // A failed upload is saved with its message in memo and with flag reset to
                // SharedData.Flag_Thread_Normal. fileName is empty if the file is gone.
                contentValues.put("account", uploadResult.useridno);
                contentValues.put("hospitalID", uploadResult.hospitalID);
                contentValues.put("patNumber", uploadResult.ptchtno);
                contentValues.put("filePath", uploadResult.filePath);
                String fileName = "";
                File file = new File(uploadResult.filePath);
                fileName = file.exists() ? file.getName() : "";
                contentValues.put("fileName", fileName);
                contentValues.put("memo", uploadResult.msg);
                contentValues.put("flag", SharedData.Flag_Thread_Normal);
                UploadDBHelper.insertUpdate(userDb, contentValues);
            }

        }
    }
    //endregion

    //region 取得檔案名稱包含副檔名 getFileName
    public String getFileName(String filePath){

        File file = new File(filePath);
        // Returns "" for a missing path or a directory, unlike the inline lookups in this class,
        // which return a directory's name.
        if(!file.exists() || file.isDirectory())
            return "";
        return file.getName();
    }
    //endregion

    //region 取得Request的Data大小 getRequestDataSize
    public class CGetRequestDataSize{
        public String hospital;
        public String id;
        public String pat;
        public String path;
        public String taskName;
    }

    public void getRequestDataSize(Context context,String hospital,String id,String pat,String path,String taskName) {
        CGetRequestDataSize cGetRequestDataSize = new CGetRequestDataSize();
        cGetRequestDataSize.hospital = hospital;
        cGetRequestDataSize.id = id;
        cGetRequestDataSize.pat = pat;
        cGetRequestDataSize.path = path;
        cGetRequestDataSize.taskName = taskName;
        // The result reaches the view only through ProcessDB.onPostExecute, on the main thread.
        new ProcessDB(context,cGetRequestDataSize,6).execute();
    }
    //endregion

    //region flag則變更 upDateFlag
    public void upDateFlag(Context context,int flag) {
        new ProcessDB(context,flag,7).execute();
    }
    //endregion

    //region 背景執行的共用 AsyncTask，已取消或發生例外時回傳 null
    public abstract class DoSomethingThingTAsk<T> extends AsyncTask<Object, Void, T> {
        @Override
        public T doInBackground(Object... params) {
            // A null result means either cancelled before starting or failed with an exception, so
            // callers cannot tell these cases apart.
            if (isCancelled())
                return null;
            try {
                return newDoInBackground(params);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }

        @Override
        public void onCancelled() {
            super.onCancelled();
        }

        @Override
        public void onPostExecute(T o) {
            super.onPostExecute(o);
        }

        public abstract T newDoInBackground(Object... params) throws Exception;
    }
    //endregion

    //region MyProcessTaskResult DB 異步執行
    public class ProcessDB<T> extends DoSomethingThingTAsk {
        public Context mContext;
        public T mObj;
        public int mFlag;

        public ProcessDB(Context context, T obj,int flag) {
            this.mObj = obj;
            this.mFlag = flag;
            this.mContext = context;
        }

        @Override
        public Object newDoInBackground(Object... params) throws Exception {

            MyProcessTaskResult myProcessTaskResult = new MyProcessTaskResult();
            // The code is copied into the result so onPostExecute knows which operation produced
            // it.
            myProcessTaskResult.flag = mFlag;

            SQLiteDatabase userDb = MyDB.getInstance(MyKey.getInstance(mContext).key,mContext).userDB;
            switch (mFlag)
            {
                case 4:
                    CSetFileFlag cSetFileFlag = (CSetFileFlag) mObj;
                    String fileName = "";
                    File file = new File(cSetFileFlag.path);
                    fileName = file.exists() ? file.getName() : "";
                    // Reads the existing row for that name and writes it back with only flag
                    // replaced. If no row is found, nothing is written.
                    ContentValues contentValues = UploadDBHelper.query(userDb,fileName);
                    if(contentValues !=null) {
                        contentValues.put("flag", cSetFileFlag.flag);
                        UploadDBHelper.insertUpdate(userDb, contentValues);
                    }
                    break;
                case 6:
                    // A null or empty path returns null, so the view is never told a size.
                    if(((CGetRequestDataSize) mObj).path == null || ((CGetRequestDataSize) mObj).path.equals(""))
                        return null;
                    try {
                        // The picture is base64-encoded before measuring. The value stored here is
                        // later cast to Integer in onPostExecute.
                        myProcessTaskResult.object = WebService_M16.getEnvelopeLength(mContext,"WS75", ((CGetRequestDataSize) mObj).hospital, ((CGetRequestDataSize) mObj).id,
                                ((CGetRequestDataSize) mObj).pat,  CCommon.base64Picture(((CGetRequestDataSize) mObj).path, 1280, true),
                                ((CGetRequestDataSize) mObj).taskName);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return null;
                    }

                    return  myProcessTaskResult;
                case 7:
                    UploadDBHelper.updateFlag(userDb, (Integer)mObj);
                    break;
            }

            // Codes 4, 7 and any unknown code end here, so nothing is reported to the view.
            return null;
        }

        @Override
        public void onPostExecute(Object o) {
            super.onPostExecute(o);
            if(o == null || !(o instanceof MyProcessTaskResult))
                return  ;
            MyProcessTaskResult result = (MyProcessTaskResult)o;
            // Only code 6 reaches the view; every other result is dropped.
            if(result.flag == 6)
                mUploadView.setRequestDataSize((Integer)result.object);
        }


    }
    //endregion
}
