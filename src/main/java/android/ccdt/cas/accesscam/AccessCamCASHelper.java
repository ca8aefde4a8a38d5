/*
 * Gives the AccessCam conditional-access system a helper whose every method, initialize included,
 * hands straight to the CasHelper parent, so mail, entitlement, announcement, fingerprint, info
 * and transparent-data calls behave exactly like the parent's defaults. It also defines the two
 * event codes that AccessCamCASNotify switches on when the native layer reports that descrambling
 * failed or resumed.
 */
package android.ccdt.cas.accesscam;

import android.ccdt.cas.CasHelper;

public class AccessCamCASHelper extends CasHelper {
    
    /**
     * Codes compared against the type argument of the native callback in AccessCamCASNotify: 0 is
     * handled as descrambling failed and 1 as descrambling resumed.
     */
    public static class CaEventType {
        public static final int AccessCamEvent_DescrambleFailed = 0;
        public static final int AccessCamEvent_DescrambleResume = 1;
    }

    /**
     * Adds no AccessCam-specific setup; the result is whatever the parent initialization returns.
     */
    protected int initialize() {
        return super.initialize();
    }

    // the following method is not support for AccessCam, call default parent
    // method
    @Override
    public int getMailCount() {
        return super.getMailCount();
    }

    @Override
    public CaMailHeader[] getMailHeaderList() {
        return super.getMailHeaderList();
    }

    @Override
    public CaMailBody getMail(int Id) {
        return super.getMail(Id);
    }

    @Override
    public CaMailBody getLastMail() {
        return super.getLastMail();
    }

    @Override
    public int deleteMail(int MailId) {
        return super.deleteMail(MailId);
    }

    @Override
    public int deleteAllMails() {
        return super.deleteAllMails();
    }

    @Override
    public int deleteLastMail() {
        return super.deleteLastMail();
    }

    @Override
    public CaEntitle getEntitle(int TypeId) {
        return super.getEntitle(TypeId);
    }

    @Override
    public int setEntitle(int TypeId, CaEntitle Entitle) {
        return super.setEntitle(TypeId, Entitle);
    }

    @Override
    public CaAnnounce getLastAnnounce() {
        return super.getLastAnnounce();
    }

    @Override
    public CaFingerPrint getFingerPrint() {
        return super.getFingerPrint();
    }

    @Override
    public CasInfo getCasInfo() {
        return super.getCasInfo();
    }

    @Override
    public CasOthInfo getCasOthInfo(int TypeId) {
        return super.getCasOthInfo(TypeId);
    }

    @Override
    public int getUnReadMailCnt() {
        return super.getUnReadMailCnt();
    }

    @Override
    public boolean isMailBoxFull() {
        return super.isMailBoxFull();
    }

    @Override
    public int setTransParentData(int DataType) {
        return super.setTransParentData(DataType);
    }

}
