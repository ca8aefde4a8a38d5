// Stand-in for the box firmware's user-data provider.
package android.ccdt.dvb.provider;

import android.database.sqlite.SQLiteDatabase;

/**
 * Stands in for the box firmware's user-data provider (authority
 * android.ccdt.dvb.provider.UsersDataProvider): Table_UsersData with its one row, _id 1, as a
 * box leaves the factory (volume 50, nothing played yet).
 */
public class UsersDataProvider extends HostDbProvider {

    @Override
    protected String dbName() {
        return "usersdata.db";
    }

    @Override
    protected void onCreate(SQLiteDatabase db) {
        createTable(db, UsersData.USERS_DATA, UsersData.TableUsersDataColumns.class);
        db.execSQL("INSERT INTO " + UsersData.USERS_DATA + " (_id, AudioVolume, AudioVolumeSaveStyle, AudioMode,"
                + " AudioModeSaveStyle, AudioVolumeNVOD, LastPlayTvKey, LastPlayBcKey, LastPlayType, LastPlayTvNum,"
                + " LastPlayBcNum, ParentRating) VALUES (1, 50, 0, 0, 0, 50, -1, -1, 1, -1, -1, 0)");
    }
}
