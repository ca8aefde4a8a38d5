// Stand-in for the box firmware's EPG provider.
package android.ccdt.dvb.provider;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stands in for the box firmware's EPG provider (authority android.ccdt.dvb.provider.EpgProvider).
 * The events the box harvests from the EIT are rows of one table, written through any of the
 * paths Pf, Epg, Reference and Timeshift. Queries on those paths follow the firmware's protocol:
 * the service idents "[ServiceId=a, TsId=b, OrgNetId=c]" come as the projection, the date (MJD)
 * as the selection. Pf: present (EventType 0) and following (1) of the service; Epg: the
 * service's events of that date; Reference: the events of the reference services of that date;
 * Timeshift: the events of the time-shifted services (selectionArgs) that point at the
 * reference event whose id is the sort order, on the dates listed in the selection. Reserve is a
 * plain table, the one ReserveProvider serves too.
 */
public class EpgProvider extends HostDbProvider {

    private static final Pattern IDENT = Pattern.compile(
            "\\[ServiceId=(-?\\d+), TsId=(-?\\d+), OrgNetId=(-?\\d+)\\]");

    @Override
    protected String dbName() {
        return "epg.db";
    }

    @Override
    protected void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    static void createTables(SQLiteDatabase db) {
        createTable(db, "Events", Epg.TablesEpgColumns.class);
        createTable(db, "Reserve", Reserve.TableReservesColumns.class);
    }

    @Override
    protected String table(Uri uri) {
        return Epg.EpgType.RESERVE.equals(uri.getPathSegments().get(0)) ? "Reserve" : "Events";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String path = uri.getPathSegments().get(0);
        if (Epg.EpgType.RESERVE.equals(path)) {
            return super.query(uri, projection, selection, selectionArgs, sortOrder);
        }
        List<String> args = new ArrayList<String>();
        String where;
        if (Epg.EpgType.PF.equals(path)) {
            where = idents(projection, args) + " AND EventType IN (0, 1)";
            sortOrder = "EventType";
        } else if (Epg.EpgType.EPG.equals(path) || Epg.EpgType.REFERENCE.equals(path)) {
            where = idents(projection, args) + " AND StartMjd = ?";
            args.add(selection.trim());
            sortOrder = "StartMjd, StartUtc";
        } else if (Epg.EpgType.TIMESHIFT.equals(path)) {
            Matcher ref = IDENT.matcher(projection[0]);
            if (!ref.find()) {
                return null;
            }
            where = idents(selectionArgs, args) + " AND RefServiceId = ? AND RefEventId = ? AND StartMjd IN (";
            args.add(ref.group(1));
            args.add(sortOrder.trim());
            String sep = "";
            for (String mjd : selection.split(",")) {
                where += sep + "?";
                args.add(mjd.trim());
                sep = ", ";
            }
            where += ")";
            sortOrder = "StartMjd, StartUtc";
        } else {
            return null;
        }
        Cursor c = db().query("Events", null, where, args.toArray(new String[0]), null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    /** "(service = ident1 OR ...)" for the idents given, their numbers added to args. */
    private static String idents(String[] idents, List<String> args) {
        StringBuilder sb = new StringBuilder("(0");
        for (String ident : idents == null ? new String[0] : idents) {
            Matcher m = IDENT.matcher(ident);
            if (m.find()) {
                sb.append(" OR (ServiceId = ? AND TsId = ? AND OrgNetId = ?)");
                args.add(m.group(1));
                args.add(m.group(2));
                args.add(m.group(3));
            }
        }
        return sb.append(')').toString();
    }

    @Override
    protected void notifyWrite(Uri uri) {
        super.notifyWrite(uri);
        if ("Reserve".equals(table(uri))) {
            super.notifyWrite(Reserve.URI.COMMON_URI);
        }
    }
}
