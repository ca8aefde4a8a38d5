/*
 * Lists the numeric method ids passed to JniCas.callMethod for AccessCam. getEnum scans the
 * constants in order and returns null for an id with no constant, e.g. getEnum(5).
 */
package android.ccdt.cas.accesscam;

public enum AccessCamMethodToken {
    Initialize(0),
    GetErrorStatus(1),
   
    ;
    private int value;

    private AccessCamMethodToken(int val) {
        this.value = val;
    }

    public int getValue() {
        return value;
    }

    public static AccessCamMethodToken getEnum(int val) {
        AccessCamMethodToken[] objs = AccessCamMethodToken.values();

        for (AccessCamMethodToken obj : objs) {
            if (obj.getValue() == val) {
                return obj;
            }
        }

        return null;
    }
}
