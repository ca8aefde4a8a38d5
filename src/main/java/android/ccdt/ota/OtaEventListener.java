package android.ccdt.ota;

/**
 * ota event listener interface
 * @see Ota#startUpgradeDownload
 */
public abstract class OtaEventListener {
    /** download firmware successful, ota completed */
    public abstract void onSuccess();

    /////////////////////////////////////////////////////////////////////////////////////
    // OtaEvent trace, user can ignore it
    /** begin download firmware */ 
    public void onImageDownloadStart(){}
    /** firmware has been download */
    public void onImageDownloadOk(){}
    /** download progress, the range is 0 ~ 100
     * @param percent : the value's range is 0~100
     * @param totalSizeKb : total size of upgrade image, unit is KByte 
     * @param downloadSizeKb : download size of upgrade image, unit is KByte
     * @param remainSecond : the estimated remain second to complete the download*/
    public void onImageDownloadProgress(int percent, int totalSizeKb, int downloadSizeKb, int remainSecond){}
    /** begin check md5 checksum of firmware */ 
    public void onMd5CheckStart(){}
    /** md5 checksum of firmware is correct */
    public void onMd5CheckOk(){}
    /** whole ota failed */
    public void onFailed(){}


    /////////////////////////////////////////////////////////////////////////////////////
    // OtaEvent false reason, user can ignore it
    /** link error when download firmware */
    public void onLinkError(){}
    /** Image download rejected */
    public void onImageDownloadReject(){}
    /** Image download timeout */
    public void onImageDownloadTimeout(){}
    /** file system space alloc failed of download firmware */
    public void onFsSpaceFailed(){}
    /** download firmware file operate failed */
    public void onFileOperateFailed(){}
    /** box doesn't match image
     * @param boxMatchResult : the match result
     */
    public void onBoxMatchFailed(int boxMatchResult){}
    /** firmware md5 checksum is NOT correct */
    public void onMd5CheckFailed(){}
    /** notify recovery failed */
    public void onNotifyRecoveryFailed(){}
}
