/*
 * Names the four URIs of a resource provider and maps them to int codes through one shared
 * UriMatcher, alongside the keys TOTAL, REMAIN, NAME and TYPE. The static block registers each
 * path with its code when the class loads. So resurseMatcher.match(QUERY_ALL_URI) gives QUERY_ALL,
 * which is 2, and a path that was not registered gives UriMatcher.NO_MATCH.
 */
package android.ccdt.dvb.provider;

import android.content.UriMatcher;
import android.net.Uri;

public class Resource {
    /**
     * The authority text is repeated here rather than built from AUTHORITY. The matcher registers
     * paths under AUTHORITY, so the two must stay equal for the URIs below to match.
     */
    public static final String RESURSE_BASE_URI = "content://cn.mivinex.provider.ResurseProvider/";
    public static final String AUTHORITY = "cn.mivinex.provider.ResurseProvider";
    public static final String TOTAL = "total";
    public static final String REMAIN = "remain";
    public static final String NAME = "name";
    public static final String TYPE = "type";

    public static final String QUERY_RESURSE_ONE = "query_resurse_one";
    public static final String QUERY_RESURSE_ALL = "query_resurse_all";
    public static final String UPDATE_RESURSE_HOLD = "update_resurse_hold";
    public static final String UPDATE_RESURSE_RELEASE = "update_resurse_release";

    public static final Uri QUERY_ONE_URI = Uri.parse(RESURSE_BASE_URI + QUERY_RESURSE_ONE);
    public static final Uri QUERY_ALL_URI = Uri.parse(RESURSE_BASE_URI + QUERY_RESURSE_ALL);
    public static final Uri UPDATE_HOLD_URI = Uri.parse(RESURSE_BASE_URI + UPDATE_RESURSE_HOLD);
    public static final Uri UPDATE_RELEASE_URI = Uri.parse(RESURSE_BASE_URI + UPDATE_RESURSE_RELEASE);

    public static final int QUERY_ONE = 1;
    public static final int QUERY_ALL = 2;
    public static final int UPDATE_HOLD = 3;
    public static final int UPDATE_RELEASE = 4;

    /**
     * Declared before the static block, so the matcher exists when the block adds paths. The four
     * codes are distinct, so a match result names exactly one path.
     */
    public static UriMatcher resurseMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        resurseMatcher.addURI(AUTHORITY, QUERY_RESURSE_ONE, QUERY_ONE);
        resurseMatcher.addURI(AUTHORITY, QUERY_RESURSE_ALL, QUERY_ALL);
        resurseMatcher.addURI(AUTHORITY, UPDATE_RESURSE_HOLD, UPDATE_HOLD);
        resurseMatcher.addURI(AUTHORITY, UPDATE_RESURSE_RELEASE, UPDATE_RELEASE);
    }
}
