/*
 * Picks, once per process, the sort-key strategy for the configured project name and builds sort
 * keys for channels. getInstance maps each known name to a subclass: V200R303GuangXi uses the
 * V200R302GuangXi class, both AnGuang names share one class, and unknown names fall back to this
 * base class. The base getProgramSortKey spells the service name through HanziToPinyin tokens and
 * prefixes a digit that groups names by token type.
 */
package android.ccdt.dvb.utils;

import android.ccdt.config.Config;
import android.ccdt.dvb.data.StChannel;
import android.ccdt.utils.DvbLog;

import java.util.ArrayList;

public class SortKeyGenerator {
    protected static final DvbLog sLog = new DvbLog(SortKeyGenerator.class);

    /**
     * volatile lets the unlocked fast path in getInstance see a fully built instance.
     */
    private static volatile SortKeyGenerator msInstance = null;

    /**
     * Returned for unusable channels, and also used as the starting text of every key the base
     * method builds.
     */
    public String InvalidSortKey = "~n/a";

    protected SortKeyGenerator() {
    }

    public static SortKeyGenerator getInstance() {
        if (msInstance != null) {
            return msInstance;
        }

        synchronized (SortKeyGenerator.class) {
            if (msInstance == null) {
                String projectName = Config.getInstance().getProjectName();
                sLog.LOGD("getInstance(), ========= create instance of SortKeyGenerator =========. projectName=" + projectName);
                if ("Common".equalsIgnoreCase(projectName)) {
                    msInstance = new SortKeyGenerator();
                } else if ("V200R301Baoding".equalsIgnoreCase(projectName)) {
                    msInstance = new SortKeyGenerator_V200R301Baoding();
                } else if ("V200R302AnGuang".equalsIgnoreCase(projectName)) {
                    msInstance = new SortKeyGenerator_V200R302AnGuang();
                } else if ("V200R303GuangXi".equalsIgnoreCase(projectName)) {
                    msInstance = new SortKeyGenerator_V200R302GuangXi();
                } else if ("V200R304Hebei".equalsIgnoreCase(projectName)) {
                    msInstance = new SortKeyGenerator_V200R304Hebei();
                } else if ("V200R302AnGuang-Liuan".equalsIgnoreCase(projectName)) {
                    msInstance = new SortKeyGenerator_V200R302AnGuang();
                } else if ("V202R201HaiWaiFta".equalsIgnoreCase(projectName)) {
                    msInstance = new SortKeyGenerator_V202R201HaiWaiFta();
                } else {
                    sLog.LOGE("getInstance(), unknown project name!!! just use common.");
                    msInstance = new SortKeyGenerator();
                }
            }

            return msInstance;
        }
    }

    public String getProgramSortKey(StChannel theChannel) {
        String sortKey;
        if ((theChannel == null) || (theChannel.serviceName == null)) {
            sLog.LOGE("getProgramSortKey(), invalid param! servName=" + (theChannel == null ? null : theChannel.serviceName) +
                            ", servKey=" + (theChannel == null ? null : theChannel.key) +
                            ", servIdent=" + (theChannel == null ? null : theChannel.serviceIdent)
            );
            sortKey = InvalidSortKey;
            return sortKey;
        }

        HanziToPinyin converToPy = HanziToPinyin.getInstance();
        ArrayList<HanziToPinyin.Token> tokens = converToPy.get(theChannel.serviceName);
        // The key begins as InvalidSortKey, so a name with no tokens returns just "~n/a". A name
        // with tokens yields the type digit, then "~n/a", then the token text.
        sortKey = InvalidSortKey;
        if (tokens != null && !tokens.isEmpty()) {
            String sortType = String.valueOf(1);
            for (int i = 0; i < tokens.size(); i++) {
                // Tokens with a null source or target add nothing and leave the type digit
                // unchanged.
                if (tokens.get(i).source != null && tokens.get(i).target != null) {
                    if (tokens.get(i).source.equals(tokens.get(i).target)) {
                        sortKey += tokens.get(i).source;
                    } else {
                        // When conversion changed the text, the converted form goes first and the
                        // original follows, e.g. source "S" with target "T" appends "TS".
                        sortKey += tokens.get(i).target + tokens.get(i).source;
                    }
                    // sort type "2" takes precedence over "3"
                    if (tokens.get(i).type == HanziToPinyin.Token.PINYIN) {
                        sortType = "2";
                    } else if (tokens.get(i).type == HanziToPinyin.Token.UNKNOWN && !sortType.equals("2")) {
                        sortType = "3";
                    }
                }
            }
            // Tokens whose types are neither PINYIN nor UNKNOWN keep type 1, an UNKNOWN token
            // gives 3, and any PINYIN token gives 2 regardless of position, e.g. "2~n/a" followed
            // by the token text.
            sortKey = sortType + sortKey;
        }

        return sortKey;
    }
}
