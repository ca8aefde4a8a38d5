// Stand-in for the box firmware's reservation provider.
package android.ccdt.dvb.provider;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * Stands in for the box firmware's reservation provider (authority
 * android.ccdt.dvb.provider.ReserveProvider): the paths "", Reserved, Record and PvrRecord all
 * serve the Reserve table that EpgProvider's Reserve path writes (one database file).
 */
public class ReserveProvider extends HostDbProvider {

    @Override
    protected String dbName() {
        return "epg.db";
    }

    @Override
    protected void onCreate(SQLiteDatabase db) {
        EpgProvider.createTables(db);
    }

    @Override
    protected String table(Uri uri) {
        return "Reserve";
    }

    @Override
    protected void notifyWrite(Uri uri) {
        super.notifyWrite(Reserve.URI.COMMON_URI);
        super.notifyWrite(Epg.URI.RESERVE);
    }
}
