package cn.sollarix.permission;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.widget.Toast;

/**
 * What to do once a runtime permission is held. permissionName and feature only go into the texts
 * shown to the user, e.g. "相机" and "拍照".
 */
public abstract class PermissionListener {
    protected Context mContext;
    protected String permissionName;
    protected String feature;

    public PermissionListener(Context context, String permissionName, String feature) {
        this.mContext = context;
        this.permissionName = permissionName;
        this.feature = feature;
    }

    /**
     * Runs when every requested permission is granted.
     */
    public abstract void execute();

    /**
     * Called before asking again for a permission the user has refused once. The default explains
     * why it is needed and asks on confirmation.
     */
    public void showRationale(final PermissionUtil.PermissionRequest request) {
        new AlertDialog.Builder(mContext)
                .setMessage(feature + "需要" + permissionName + "权限")
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        request.proceed();
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    /**
     * Called when the user refuses the permission.
     */
    public void onDenied() {
        Toast.makeText(mContext, "没有" + permissionName + "权限，无法" + feature, Toast.LENGTH_SHORT).show();
    }
}
