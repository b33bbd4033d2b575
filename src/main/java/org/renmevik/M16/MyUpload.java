/*
 * Runs file uploads as a started Android service. Each start intent that carries a file path
 * queues one MyCallable on a thread pool obtained from the presenter. Start intents that carry an
 * action instead hold back or release queued uploads through a shared CountDownLatch. Workers call
 * the web service and report progress and failures to setRemoteViews, which updates a single
 * notification and the synchronized counters. When afterExecute finds the pool queue empty, it
 * marks the batch finished and tears down the pool but keeps the notification. Tapping or
 * dismissing the notification broadcasts an action that stops the service.
 */
package org.renmevik.M16;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

import org.renmevik.M16.M16_Model.SharedData;
import org.renmevik.M16.M16_Model.UploadResult;
import org.renmevik.M16.M16_Model.UploadStatus;
import org.renmevik.M16.M16_Presenter.IProgressListener;
import org.renmevik.M16.M16_Presenter.MyUploadContract;
import org.renmevik.M16.M16_Presenter.MyUploadPresenter;
import org.renmevik.imageupload.R;

public class MyUpload extends Service implements MyUploadContract.IView {

    public NotificationManager manager = null;
    public NotificationCompat.Builder builder = null;
    public Notification notification = null;
    public String filePath = "";
    /**
     * Supplied by the presenter in initThreadPool and set to null by allClear, so readers check
     * both null and isShutdown before using it.
     */
    public ThreadPoolExecutor threadPoolExecutor;
    /**
     * Read from the "UploadFlag" extra (default 1) and handed unchanged to each task's web-service
     * call.
     */
    public int uploadFlag = 1;
    public String mHospital, mID, mPat;
    /**
     * Sampled from the pool just before a submission, so it names the new task: with 3 tasks
     * already submitted, the next one is "TASK_3".
     */
    public long taskCount = 0;
    public String mTaskName;
    /**
     * Progress counters shared with worker threads: the summed request sizes, the summed progress
     * amounts and the number of failure statuses (flag 0). All three are reset together.
     */
    public int totalRequestSize = 0;
    public int mAccumulationSize = 0;
    public int uploadFailed = 0;
    /**
     * Arguments for allClear: keep leaves the receiver and notification in place after a finished
     * batch, default tears everything down.
     */
    public int Flag_AllClear_Keep_Notification = 1;
    public int Flag_AllClear_Default = 0;
    public MyUploadContract.IUploadPresenter presenter;
    public MyBroadcastReceiver myBroadcastReceiver;
    public Future<Boolean> future;
    public WebService_M16 webService_m16;
    /**
     * Gate that workers wait on at the start of call. "Pre.File.Upload.Again" arms it and
     * "Ready.File.Upload.Again" releases it. Null means uploads run without waiting.
     */
    public CountDownLatch countDownLatch = null;

    public MyUpload() {
        super();
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        presenter = new MyUploadPresenter(this);
        initThreadPool();
    }

    /**
     * Counters reset only when no live pool exists, so a request added to a running pool keeps
     * adding to the same totals. From onCreate the path is still empty, so the first pool is
     * requested on the first upload intent.
     */
    public final void initThreadPool() {
        if (threadPoolExecutor == null || threadPoolExecutor.isShutdown()) {
            totalRequestSize = 0;
            mAccumulationSize = 0;
            uploadFailed = 0;
        }
        if (filePath != null && !filePath.equals("")) {
            threadPoolExecutor = presenter.initThreadPool(threadPoolExecutor, filePath);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The default flag also unregisters the receiver, cancels the latest future and removes
        // the notification.
        allClear(Flag_AllClear_Default);
    }

    /**
     * Teardown shared by onDestroy, dismissal and queue drain. clearFlag equal to
     * Flag_AllClear_Keep_Notification keeps the receiver registered and the notification fields
     * set, while the pool and counters are always reset.
     */
    public final synchronized void allClear(int clearFlag) {
        // A normal finish (keep) cancels nothing: the latest task may be another worker's upload
        // that is still running.
        if (future != null && clearFlag != Flag_AllClear_Keep_Notification) {
            future.cancel(true);
        }
        //if 正常結束 或 手動結束 設置 threadPoolExecutor、Notification 為空
        if (threadPoolExecutor != null) {
            // Clearing the queue before shutdown drops tasks that have not started, while shutdown
            // lets running ones finish. The null makes the next initThreadPool reset counters and
            // request a fresh pool.
            threadPoolExecutor.getQueue().clear();
            threadPoolExecutor.shutdown();
            threadPoolExecutor = null;
        }

        if (presenter != null) {
            presenter.upDateFlag(this, SharedData.Flag_Thread_Normal);
            presenter.cancelAllTask();
        }

        if (clearFlag != Flag_AllClear_Keep_Notification) {
            if (myBroadcastReceiver != null) {
                // unregisterReceiver throws for a receiver that is not registered, so the field is
                // nulled straight after and a repeated call skips it.
                this.unregisterReceiver(myBroadcastReceiver);
                myBroadcastReceiver = null;
            }
        }

        if (future != null && clearFlag != Flag_AllClear_Keep_Notification) {
            future.cancel(true);
        }
        totalRequestSize = 0;
        mAccumulationSize = 0;
        uploadFailed = 0;
        if (clearFlag != Flag_AllClear_Keep_Notification) {
            if (manager != null) {
                manager.cancelAll();
            }
            manager = null;
            // A null builder makes the next upload request call showRemoteView again, rebuilding
            // the notification and re-registering the receiver.
            builder = null;
            notification = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent.getStringExtra(SharedData.MyAction);
        // Intents with a non-empty MyAction extra only drive the latch; every other intent is an
        // upload request.
        if (action != null && !action.equals("")) {
            action(action);
        } else {
            filePath = intent.getStringExtra(SharedData.FilePath);
            int queueSize = getQueueSize();
            // Requests are dropped, not queued, once 300 tasks are waiting. With no live pool the
            // size reads 0.
            if (queueSize < 300) {
                // On the first request of a batch, showRemoteView runs before the pool exists, so
                // its count text is empty.
                if (builder == null)
                    showRemoteView();
                mHospital = intent.getStringExtra("HospitalID");
                mID = intent.getStringExtra("IDNumber");
                mPat = intent.getStringExtra("PatNumber");
                uploadFlag = intent.getIntExtra("UploadFlag", 1);

                initThreadPool();
                if (filePath != null && !filePath.equals("")) {
                    callWebAPI();
                }
            }
        }
        // If the process is killed, the system restarts the service and redelivers the intent.
        return START_REDELIVER_INTENT;
    }

    public final void callWebAPI() {
        if (threadPoolExecutor != null && !threadPoolExecutor.isShutdown()) {
            taskCount = threadPoolExecutor.getTaskCount();
        }
        mTaskName = "TASK_" + String.valueOf(taskCount);
        // Asks the presenter for this file's request size, which comes back through
        // setRequestDataSize into totalRequestSize.
        getRequestDataSize();
//call UploadFile
        String fileName = presenter.getFileName(filePath);
        // An empty name from the presenter means nothing is submitted and the file flag is left as
        // it was.
        if (fileName.equals(""))
            return;
        // The file is marked as pooled while it waits; call switches it to active when it starts
        // running.
        presenter.setFileFlag(this, filePath, SharedData.Flag_Thread_Pool);
        MyCallable myCallable = new MyCallable(this, mHospital, mID, mPat,
                filePath, fileName, uploadFlag, mTaskName);
        // future holds only the most recent submission, so allClear (on dismissal or destroy)
        // cancels just that task.
        // Earlier tasks stop via the queue clear and shutdown.
        future = threadPoolExecutor.submit(myCallable);
    }

    /**
     * Counts only waiting tasks, not running or finished ones.
     */
    public int getQueueSize() {
        int size = 0;
        if (threadPoolExecutor != null && !threadPoolExecutor.isShutdown()) {
            size = threadPoolExecutor.getQueue().size();
        }
        return size;
    }

    public final void getRequestDataSize() {
        presenter.getRequestDataSize(this, mHospital, mID, mPat, filePath, mTaskName);
    }

    @Override
    public synchronized void setRequestDataSize(int size) {
        totalRequestSize += size;
    }

    /**
     * Receives flag 2 for progress and flag 0 for a failure from workers, and flag 3 from
     * afterExecute when the batch is done. Example title: with 5 tasks, 2 completed and 1 failure,
     * it reads "2 of 5(" + Upload_Failed + "1)".
     */
    public synchronized void setRemoteViews(UploadStatus uploadStatus) {
        if (uploadStatus != null) {
            if (uploadStatus.flag == 0) {
                uploadFailed++;
            }
        }
        mAccumulationSize += uploadStatus.accumulationSize;
        StringBuilder strBuffer = new StringBuilder();
        if (threadPoolExecutor != null && !threadPoolExecutor.isShutdown()) {

            // When the batch is done, the total task count is shown as the completed count, giving
            // "5 of 5". The pool is then shut down, so later statuses skip the count text.
            if (uploadStatus.flag == 3) {
                strBuffer.append(String.valueOf(threadPoolExecutor.getTaskCount()));
                threadPoolExecutor.shutdown();
            } else
                strBuffer.append(String.valueOf(threadPoolExecutor.getCompletedTaskCount()));
            strBuffer.append(" of ");
            strBuffer.append(String.valueOf(threadPoolExecutor.getTaskCount()));
            strBuffer.append("(");
            strBuffer.append(getString(R.string.Upload_Failed));
            strBuffer.append(String.valueOf(uploadFailed));
            strBuffer.append(")");
            strBuffer.append("\t\t");
        }
        String totalUploadResult;
        if (uploadStatus.flag == 3) {
            totalUploadResult = getString(R.string.Upload_Status_03);
            if (builder != null) {
                // Marks the finished notification as not ongoing so it can be swiped away, which
                // fires the delete intent.
                builder.setOngoing(false);
            }
        } else {
            totalUploadResult = getString(R.string.Upload_Status_02);
        }

        if (builder != null) {
            final NotificationCompat.InboxStyle inboxStyle =
                    new NotificationCompat.InboxStyle();
            inboxStyle.setBigContentTitle(strBuffer.toString());
            inboxStyle.setSummaryText(totalUploadResult);
            // Indeterminate bar while uploads run; flag 3 replaces it with a full, determinate
            // bar.
            builder.setProgress(100, 100, true);
            if (uploadStatus.flag == 3)
                builder.setProgress(100, 100, false);
            builder.setContentTitle(strBuffer.toString());
            builder.setContentText(totalUploadResult);
            builder.setPriority(Notification.PRIORITY_DEFAULT);
            // Id 0 is also used by call, so every update replaces the same notification.
            manager.notify(0, builder.build());
        }

    }

    /**
     * Builds the notification but does not post it; the first post happens in setRemoteViews or
     * when a task starts in call. Both the content intent and the delete intent broadcast
     * "Notification.Canceled.La", so tapping or dismissing stops the service through
     * MyBroadcastReceiver.
     */
    public synchronized void showRemoteView() {
        myBroadcastReceiver = new MyBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter("Notification.Canceled.La");
        this.registerReceiver(myBroadcastReceiver, intentFilter);

        Intent intent = new Intent();
        intent.setAction("Notification.Canceled.La");
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_MUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = PendingIntent.getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        String totalUploadResult = getString(R.string.Upload_Status_01);
        StringBuilder strBuffer = new StringBuilder();
        if (threadPoolExecutor != null && !threadPoolExecutor.isShutdown()) {
            strBuffer.append(String.valueOf(threadPoolExecutor.getCompletedTaskCount()));
            strBuffer.append(" of ");
            strBuffer.append(String.valueOf(threadPoolExecutor.getTaskCount()));
            strBuffer.append("\t");
        }
        // The package name serves as the channel id for both the builder and the channel created
        // below.
        String nc_id = getPackageName();
        this.builder = new NotificationCompat.Builder(this, nc_id); //Context context

        //設置小圖標
        builder.setSmallIcon(R.drawable.ic_launcher);
        builder.setContentIntent(pendingIntent);

        final NotificationCompat.InboxStyle inboxStyle =
                new NotificationCompat.InboxStyle();
        inboxStyle.setBigContentTitle(strBuffer.toString());
        inboxStyle.setSummaryText(totalUploadResult);
        builder.setProgress(100, 0, false);
        builder.setContentTitle(strBuffer.toString());
        builder.setContentText(totalUploadResult);
        builder.setPriority(Notification.PRIORITY_DEFAULT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            PendingIntent deleteIntent = PendingIntent.getBroadcast(this, 0, new Intent(
                    "Notification.Canceled.La"), PendingIntent.FLAG_IMMUTABLE);
            builder.setDeleteIntent(deleteIntent);
        } else {
            PendingIntent deleteIntent = PendingIntent.getBroadcast(this, 0, new Intent(
                    "Notification.Canceled.La"), 0);

            builder.setDeleteIntent(deleteIntent);
        }

        // Kept in a field for setRemoteViews and call; only allClear with the default flag nulls
        // it.
        manager = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);

        // From Android O, a notification needs its channel registered before it can be shown; low
        // importance keeps it silent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String name = getString(R.string.NOTIFICATION_CHANNEL_UPLOAD);
            int importance = NotificationManager.IMPORTANCE_LOW; //設定通知重要度
            NotificationChannel mChannel = new NotificationChannel(nc_id, name, importance);
            manager.createNotificationChannel(mChannel);
        }
    }

    public final void action(String action) {
        if (action != null && !action.equals("")) {
            if (action.equals("Pre.File.Upload.Again")) {
                // A latch still armed by an earlier Pre is kept: tasks may already wait on it.
                if (countDownLatch == null || countDownLatch.getCount() == 0)
                    countDownLatch = new CountDownLatch(1);
            } else if (action.equals("Ready.File.Upload.Again")) {
                if (countDownLatch != null) {
                    // Releases every worker blocked in call at once. A later Pre action arms a
                    // fresh latch.
                    countDownLatch.countDown();
                }
            }
        }
    }

    /**
     * Invoked on a worker thread from onComplete, before any failure status is shown.
     */
    public void onThreadFinish(UploadResult uploadResult) {
        presenter.afterThreadFinish(this, uploadResult);
    }

    @Override
    public void afterExecute(Runnable r, Throwable error) {
        // An empty queue means no task is waiting, though others may still be running. The flag-3
        // status finalizes the notification, and allClear with the keep flag drops the pool but
        // leaves the result visible.
        if (threadPoolExecutor != null && !threadPoolExecutor.isShutdown()) {
            if (threadPoolExecutor.getQueue().size() == 0) {
                UploadStatus uploadStatus = new UploadStatus();
                uploadStatus.accumulationSize = 0;
                uploadStatus.flag = 3;
                setRemoteViews(uploadStatus);
                allClear(Flag_AllClear_Keep_Notification);
            }
        }
    }

    /**
     * After this full teardown, stopSelf leads to onDestroy, whose second allClear finds the pool
     * and receiver already null.
     */
    public final void tryStopService() throws Exception {
        allClear(Flag_AllClear_Default);
        stopSelf();
    }

    public class MyBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && context != null) {
                if (intent.getAction().equals("Notification.Canceled.La")) {
                    try {
                        tryStopService();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    /**
     * Copies the request fields at submission, because each new start intent overwrites the
     * service's own fields.
     */
    public class MyCallable implements Callable {
        public Context mContext;
        public String myHospital, myID, myPat;
        public String myFilePath;
        public String myFileName;
        public String myTaskName;
        public int mUploadFlag;

        public MyCallable(Context context, String hospital, String id, String pat,
                          String filePath, String fileName, int uploadFlag, String taskName) {
            this.mContext = context;
            this.myHospital = hospital;
            this.myID = id;
            this.myPat = pat;
            this.myFilePath = filePath;
            this.myTaskName = taskName;
            this.myFileName = fileName;
            this.mUploadFlag = uploadFlag;
        }

        @Override
        public Boolean call() throws Exception {
            // Wait while a re-upload is being prepared
            if (countDownLatch != null) {
                if (countDownLatch.getCount() > 0)
                    countDownLatch.await();
            }
            // Each running task overwrites this shared field, so it refers to the most recently
            // started task's client.
            webService_m16 = new WebService_M16(MyUpload.this);

            IProgressListener mOnUploadListener = new IProgressListener() {


                @Override
                public void onUpdate(int accumulationSize) {
                    final UploadStatus uploadStatus = new UploadStatus();
                    uploadStatus.accumulationSize = accumulationSize;
                    uploadStatus.flag = 2;
                    setRemoteViews(uploadStatus);
                }

                @Override
                public void onComplete(UploadResult uploadResult) {
                    onThreadFinish(uploadResult);
                    // uploadResult must be non-null here, because it is dereferenced without a
                    // guard.
                    if (!uploadResult.isOK) {
                        Log.e("TAG_Process", "onComplete uploadResult not ok, msg=" + uploadResult.msg);
                        UploadStatus uploadStatus = new UploadStatus();
                        uploadStatus.accumulationSize = 0;
                        uploadStatus.flag = 0;
                        setRemoteViews(uploadStatus);
                    }
                }
            };
            // Locks the service because allClear on another thread can null manager and builder.
            // Re-posts the current notification as each task starts.
            synchronized (MyUpload.this) {
                if (manager != null && builder != null) {
                    manager.notify(0, builder.build());
                }
            }
            presenter.setFileFlag(mContext, myFilePath, SharedData.Flag_Thread_Active);
            // The web service's result becomes the Future's value. Progress and completion arrive
            // through mOnUploadListener.
            boolean uploaded = webService_m16.WS75(myHospital, myID, myPat, myFilePath, mUploadFlag, myTaskName,
                    mOnUploadListener);
            return uploaded;
        }
    }
}
