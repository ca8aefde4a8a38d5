// Stand-in for the box firmware's program provider.
package android.ccdt.dvb.provider;

import android.ccdt.dvb.provider.Program.TableNetworksColumns;
import android.ccdt.dvb.provider.Program.TableProgramIconColumns;
import android.ccdt.dvb.provider.Program.TableProgramsColumns;
import android.ccdt.dvb.provider.Program.TableTranspondersColumns;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Stands in for the box firmware's program database (authority
 * android.ccdt.dvb.provider.ProgramProvider): the Data_* tables of Program's contracts, the
 * networks DVB-C (1) and DVB-T (2), and the views View_Programs, View_Transponders,
 * View_FavoritePrograms and View_BouquetPrograms (programs with their transponder, network and
 * icon; the program's own columns win where names meet). A program that Data_Programs holds
 * already (same transponder, service, TS and network ids) is not added again: its insert
 * answers ".../-1".
 */
public class ProgramProvider extends HostDbProvider {

    static final String[][] TABLES = {
        {"Data_Program_Provider", "TableProgramProviderColumns"},
        {"Data_Program_Name", "TableProgramNameColumns"},
        {"Data_Program_Icon", "TableProgramIconColumns"},
        {"Data_Programs", "TableProgramsColumns"},
        {"Data_Transponders", "TableTranspondersColumns"},
        {"Data_Networks", "TableNetworksColumns"},
        {"Data_Bouquets", "TableBouquetsColumns"},
        {"Data_Bouquets_Name", "TableBouquetsNameColumns"},
        {"Data_ElementStream", "TableElementStreamCloumns"},
        {"Data_BouquetMapping", "TableBouquetMappingColumns"},
        {"Data_FavoriteMapping", "TableFavoriteMappingColumns"},
        {"Data_Table_Crc32", "TableCrc32Columns"},
        {"Data_Transponders_SearchParam", "TableTranspondersSearchParamColumns"},
        {"Data_Nvod", "TableNvodColumns"},
        {"Data_MosaicMapping", "TableMosaicMappingColumns"},
    };

    @Override
    protected String dbName() {
        return "program.db";
    }

    @Override
    protected void onCreate(SQLiteDatabase db) {
        try {
            for (String[] t : TABLES) {
                createTable(db, t[0], Class.forName(Program.class.getName() + "$" + t[1]));
            }
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        db.execSQL("INSERT INTO Data_Networks (_id, NetworkName, DeleteLevel, LogicNumber) VALUES (1, 'DVB-C', 0, 1)");
        db.execSQL("INSERT INTO Data_Networks (_id, NetworkName, DeleteLevel, LogicNumber) VALUES (2, 'DVB-T', 0, 2)");

        Set<String> seen = new LinkedHashSet<String>();
        String programs = select("p", columns(TableProgramsColumns.class), seen)
                + select("t", columns(TableTranspondersColumns.class), seen)
                + select("n", columns(TableNetworksColumns.class), seen)
                + select("i", columns(TableProgramIconColumns.class), seen);
        db.execSQL("CREATE VIEW View_Programs AS SELECT " + programs.substring(2)
                + " FROM Data_Programs p JOIN Data_Transponders t ON p.TransponderId = t._id"
                + " JOIN Data_Networks n ON t.NetworksId = n._id"
                + " LEFT JOIN Data_Program_Icon i ON i.ProgramId = p._id");
        seen.clear();
        String tps = select("t", columns(TableTranspondersColumns.class), seen)
                + select("n", columns(TableNetworksColumns.class), seen);
        db.execSQL("CREATE VIEW View_Transponders AS SELECT " + tps.substring(2)
                + " FROM Data_Transponders t JOIN Data_Networks n ON t.NetworksId = n._id");
        db.execSQL("CREATE VIEW View_FavoritePrograms AS SELECT v.*, f.FavoriteKey AS FavoriteKey"
                + " FROM View_Programs v JOIN Data_FavoriteMapping f ON f.ProgramKey = v._id");
        db.execSQL("CREATE VIEW View_BouquetPrograms AS SELECT v.*, b.BouquetKey AS BouquetKey"
                + " FROM View_Programs v JOIN Data_BouquetMapping b ON b.ProgramKey = v._id");
    }

    private static String select(String alias, Set<String> cols, Set<String> seen) {
        StringBuilder sb = new StringBuilder();
        for (String c : cols) {
            if (seen.add(c)) {
                sb.append(", ").append(alias).append('.').append(c).append(" AS ").append(c);
            }
        }
        return sb.toString();
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String[] key = {"TransponderId", "ServiceId", "TsId", "OrgNetId"};
        String[] args = new String[key.length];
        for (int i = 0; values != null && i < key.length; i++) {
            args[i] = values.getAsString(key[i]);
        }
        if (table(uri).equals("Data_Programs") && !Arrays.asList(args).contains(null)) {
            Cursor c = db().query("Data_Programs", new String[] {"_id"},
                    "TransponderId = ? AND ServiceId = ? AND TsId = ? AND OrgNetId = ?", args, null, null, null);
            boolean held = c.moveToFirst();
            c.close();
            if (held) {
                return ContentUris.withAppendedId(uri, -1);
            }
        }
        return super.insert(uri, values);
    }

    /** A write to any table may change what the views show. */
    @Override
    protected void notifyWrite(Uri uri) {
        super.notifyWrite(uri);
        if (table(uri).startsWith("Data_")) {
            for (Uri view : new Uri[] {Program.URI.VIEW_PROGRAMS, Program.URI.VIEW_TRANSPONDERS,
                    Program.URI.VIEW_FAVORITE_PROGRAMS, Program.URI.VIEW_BOUQUET_PROGRAMS}) {
                super.notifyWrite(view);
            }
        }
    }
}
