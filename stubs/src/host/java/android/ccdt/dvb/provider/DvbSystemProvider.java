// Stand-in for the box firmware's settings provider.
package android.ccdt.dvb.provider;

import android.database.sqlite.SQLiteDatabase;

/**
 * Stands in for the box firmware's settings provider (authority
 * android.ccdt.dvb.provider.DvbSystemProvider): the name/value table Data_DvbSystem.
 */
public class DvbSystemProvider extends HostDbProvider {

    @Override
    protected String dbName() {
        return "dvbsystem.db";
    }

    @Override
    protected void onCreate(SQLiteDatabase db) {
        createTable(db, "Data_DvbSystem", DvbSystem.TableDvbSystemColumns.class);
    }
}
