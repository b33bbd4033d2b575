package org.renmevik.M16.M16_Model;

/**
 * Names shared by the upload screens and the MyUpload service: the intent extras, the upload
 * table and the flags a row of that table goes through.
 */
public class SharedData {
    /** Extra naming a control command for MyUpload ("Pre.File.Upload.Again", ...). */
    public static final String MyAction = "MyAction";
    /** Extra naming the file MyUpload sends. */
    public static final String FilePath = "FilePath";

    /** The table UploadDBHelper creates. */
    public static final String table_name_upload = "UploadFile";

    /** Row idle: kept after a failed upload, offered again (the column's default). */
    public static final int Flag_Thread_Normal = 0;
    /** Row queued in MyUpload's pool. */
    public static final int Flag_Thread_Pool = 1;
    /** Row being sent. */
    public static final int Flag_Thread_Active = 2;
}
