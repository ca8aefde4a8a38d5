// Stand-in for the box firmware's notification provider.
package android.ccdt.dvb.provider;

import android.database.sqlite.SQLiteDatabase;

/**
 * Stands in for the box firmware's notification provider (authority
 * android.ccdt.dvb.provider.NotificationProvider): Data_ShowControl and Data_StatusChanged.
 */
public class NotificationProvider extends HostDbProvider {

    @Override
    protected String dbName() {
        return "notification.db";
    }

    @Override
    protected void onCreate(SQLiteDatabase db) {
        createTable(db, "Data_ShowControl", Notification.TableShowControlColumns.class);
        createTable(db, "Data_StatusChanged", Notification.TableStatusChangedColumns.class);
    }
}
