package org.renmevik.M16.M16_Model;

/**
 * One file's upload: who and what it was sent for, its upload flag (0 keeps a failed file for a
 * later retry, 1 does not) and how it ended.
 */
public class UploadResult {
    public String hospitalID;
    public String ptchtno;
    /**
     * checkFile fills this from the row's account column.
     */
    public String useridno;
    public String filePath;
    public int flag;
    public boolean isOK;
    public String msg;
}
