/*
 * Maps a numeric CA system id to a lowercase CAS name string, or to null when no rule matches. The
 * lookup narrows the id step by step: first the top nibble (id & 0xF000), then the high byte (id &
 * 0xFF00), then in some blocks the upper twelve bits (id & 0xFFF0), and finally exact or small
 * inclusive ranges. A single instance is created lazily in getInstance under a class lock.
 * getInstance reads the project name from Config, so the first call also creates the Config
 * singleton. Some names appear for more than one id block, such as irdeto, motorola and tongfang,
 * so a name cannot be turned back into one id.
 */
package android.ccdt.cas.utils;

import android.ccdt.config.Config;
import android.ccdt.utils.DvbLog;

/**
 * this class provides name inquiry capability of cas. <br>
 */
public class CasNameMapper {
    /**
     * Shared by getInstance, which logs creation and unknown project names, and by the lookup,
     * which logs ids it cannot map.
     */
    protected static final DvbLog sLog = new DvbLog(CasNameMapper.class);

    // Singleton pattern
    private static CasNameMapper msInstance = null;

    /**
     * Returns the stored instance without locking once it exists; otherwise it takes the class
     * lock and creates the instance at most once.
     */
    public static CasNameMapper getInstance() {
        // Unlocked fast path, so calls after the first one skip the synchronized block.
        if (null != msInstance) {
            return msInstance;
        }

        // thread-safe mode, synchronized. double-check.
        synchronized (CasNameMapper.class) {
            // Checks again inside the lock because another thread may have created the instance
            // while this one waited.
            if (null == msInstance) {
                // Config.getInstance() builds Config on first use, including its database-path
                // adjustment and log dump, before the name is read here.
                final String projectName = Config.getInstance().getProjectName();
                sLog.LOGD("getInstance(), ========= create instance of CasNameMapper =========. projectName="
                        + projectName);

                // The comparison ignores case, so "common" also matches; both branches build the
                // same plain CasNameMapper, and any other name only adds an error log.
                if (Config.ProjectNameCommon.equalsIgnoreCase(projectName)) {
                    msInstance = new CasNameMapper();
                } else {
                    sLog.LOGE("getInstance(), unknown project name!!! just use common.");
                    msInstance = new CasNameMapper();
                }
            }

            return msInstance;
        }
    }

    /**
     * Protected, so code outside the package can get an instance only through getInstance, or by
     * subclassing.
     */
    protected CasNameMapper() {
    }

    /**
     * return cas name string that corresponds to code!
     * 
     * @param caSysId
     *            code <br>
     *            根据 code 返回对应cas名称
     * @return string
     */
    public String getCasNameFromCaSysId(int caSysId) {
        // Stays null unless a branch assigns a name. Bits above 0xFFFF do not affect the masks but
        // do affect the range checks. For example, 0x17BE0 masks to the 0x7000 block, yet it is
        // not within 31712..31713, so the result is null. Top nibbles 0x3, 0x6 and 0x8 through
        // 0xF, and every negative id, match no block and also give null.
        String casName = null;

        // 28672 = 0x7000h
        if ((caSysId & 0xF000) == 28672) {

            // Only two ids in the whole 0x7000 block have a name. For example, 31712 = 0x7BE0
            // gives "ooo", while 0x7BE2 falls through and gives null.
            if (caSysId >= 31712 && caSysId <= 31713) { // 7BE0h ~ 7BE1h
                casName = "ooo";
            }
            // 20480 = 5000h
        } else if ((caSysId & 0xF000) == 20480) {
            // Within 0x5000 only the 0x56 and 0x53 high bytes are checked; every other 0x5xxx id
            // stays null.
            if ((caSysId & 0xFF00) == 22016) {// 5600h

                // Ranges are inclusive and do not overlap, so the order of these checks does not
                // change the result; 0x5600 and 0x5609 through 0x56FF give null.
                if (caSysId >= 22023 && caSysId <= 22024) {// 5607h ~ 5608h
                    casName = "viewscenes";
                } else if (caSysId >= 22021 && caSysId <= 22022) {// 5605h ~ 5606h
                    casName = "jiuzhou";
                } else if (caSysId >= 22017 && caSysId <= 22020) {// 5601h ~ 5604h
                    casName = "verimatrix";
                }
            } else if ((caSysId & 0xFF00) == 21248) {// 5300h
                // A range with equal bounds is an exact match, so 0x5347 is the only id in the
                // 0x5300 block that has a name.
                if (caSysId >= 21319 && caSysId <= 21319) {// 5347h ~ 5347h
                    casName = "gkware";
                }
            }
            // 16384 = 4000h
        } else if ((caSysId & 0xF000) == 16384) {

            // The 0x4000 block has the deepest nesting: high byte, then upper twelve bits, then
            // single values or short ranges.
            if ((caSysId & 0xFF00) == 19200) {// 4B00h

                // Worked case: 19217 = 0x4B11; & 0xFF00 gives 0x4B00, & 0xFFF0 gives 0x4B10, and
                // 19217 lies in 19217..19218, so the result is "adpt". The values 0x4B13 through
                // 0x4B1F give null.
                if ((caSysId & 0xFFF0) == 19216) {// 4B10h

                    if (caSysId >= 19217 && caSysId <= 19218) {// 4B11h ~ 4B12h
                        casName = "adpt";
                    } else if (caSysId >= 19216 && caSysId <= 19216) {// 4B10h ~ 4B10h
                        casName = "exterity";
                    }
                } else if ((caSysId & 0xFFF0) == 19200) {// 4B00h

                    // Together these ranges cover every value from 0x4B00 to 0x4B0F, so every id
                    // in this sixteen-value row gets a name.
                    if (caSysId >= 19212 && caSysId <= 19215) {// 4B0Ch ~ 4B0Fh
                        casName = "changhong";
                    } else if (caSysId >= 19210 && caSysId <= 19211) {// 4B0Ah ~ 4B0Bh
                        casName = "sumavision";
                    } else if (caSysId >= 19209 && caSysId <= 19209) {// 4B09h ~ 4B09h
                        casName = "ambernetas";
                    } else if (caSysId >= 19208 && caSysId <= 19208) {// 4B08h ~ 4B08h
                        casName = "philips";
                    } else if (caSysId >= 19207 && caSysId <= 19207) {// 4B07h ~ 4B07h
                        casName = "reikost";
                    } else if (caSysId >= 19205 && caSysId <= 19206) {// 4B05h ~ 4B06h
                        casName = "digicap";
                    } else if (caSysId >= 19204 && caSysId <= 19204) {// 4B04h ~ 4B04h
                        casName = "greatwall";
                    } else if (caSysId >= 19203 && caSysId <= 19203) {// 4B03h ~ 4B03h
                        casName = "duocrypt";
                    } else if (caSysId >= 19200 && caSysId <= 19202) {// 4B00h ~ 4B02h
                        // The same name also comes from 0x4AF6 below, so two separate id blocks
                        // give "tongfang".
                        casName = "tongfang";
                    }
                }
            } else if ((caSysId & 0xFF00) == 18944) {// 4A00h

                // Ranges here cover 0x4AF0 through 0x4AFC; 0x4AFD through 0x4AFF give null.
                if ((caSysId & 0xFFF0) == 19184) {// 4AF0h

                    if (caSysId >= 19196 && caSysId <= 19196) {// 4AFCh ~ 4AFCh
                        casName = "panaccess";
                    } else if (caSysId >= 19195 && caSysId <= 19195) {// 4AFBh ~ 4AFBh
                        casName = "nst";
                    } else if (caSysId >= 19193 && caSysId <= 19194) {// 4AF9h ~ 4AFAh
                        casName = "topreal";
                    } else if (caSysId >= 19192 && caSysId <= 19192) {// 4AF8h ~ 4AF8h
                        casName = "griffin";
                    } else if (caSysId >= 19191 && caSysId <= 19191) {// 4AF7h ~ 4AF7h
                        casName = "msa";
                    } else if (caSysId >= 19190 && caSysId <= 19190) {// 4AF6h ~ 4AF6h
                        casName = "tongfang";
                    } else if (caSysId >= 19189 && caSysId <= 19189) {// 4AF5h ~ 4AF5h
                        casName = "securemedia";
                    } else if (caSysId >= 19188 && caSysId <= 19188) {// 4AF4h ~ 4AF4h
                        casName = "marlin";
                    } else if (caSysId >= 19187 && caSysId <= 19187) {// 4AF3h ~ 4AF3h
                        casName = "baustem";
                    } else if (caSysId >= 19185 && caSysId <= 19186) {// 4AF1h ~ 4AF2h
                        casName = "dtv";
                    } else if (caSysId >= 19184 && caSysId <= 19184) {// 4AF0h ~ 4AF0h
                        casName = "alliance";
                    }
                } else if ((caSysId & 0xFFF0) == 19168) {// 4AE0h

                    // The ranges in this row cover all sixteen values from 0x4AE0 to 0x4AEF with
                    // no gaps.
                    if (caSysId >= 19183 && caSysId <= 19183) {// 4AEFh ~ 4AEFh
                        casName = "netup";
                    } else if (caSysId >= 19182 && caSysId <= 19182) {// 4AEEh ~ 4AEEh
                        casName = "deltacom";
                    } else if (caSysId >= 19181 && caSysId <= 19181) {// 4AEDh ~ 4AEDh
                        casName = "unitend";
                    } else if (caSysId >= 19180 && caSysId <= 19180) {// 4AECh ~ 4AECh
                        casName = "fts";
                    } else if (caSysId >= 19179 && caSysId <= 19179) {// 4AEBh ~ 4AEBh
                        casName = "abel";
                    } else if (caSysId >= 19178 && caSysId <= 19178) {// 4AEAh ~ 4AEAh
                        casName = "cryptoguard";
                    } else if (caSysId >= 19177 && caSysId <= 19177) {// 4AE9h ~ 4AE9h
                        casName = "dreamer";
                    } else if (caSysId >= 19176 && caSysId <= 19176) {// 4AE8h ~ 4AE8h
                        casName = "fg";
                    } else if (caSysId >= 19175 && caSysId <= 19175) {// 4AE7h ~ 4AE7h
                        casName = "ewider";
                    } else if (caSysId >= 19174 && caSysId <= 19174) {// 4AE6h ~ 4AE6h
                        casName = "syphermedia";
                    } else if (caSysId >= 19173 && caSysId <= 19173) {// 4AE5h ~ 4AE5h
                        casName = "ik";
                    } else if (caSysId >= 19172 && caSysId <= 19172) {// 4AE4h ~ 4AE4h
                        casName = "coretrust";
                    } else if (caSysId >= 19170 && caSysId <= 19171) {// 4AE2h ~ 4AE3h
                        casName = "microsoft";
                    } else if (caSysId >= 19168 && caSysId <= 19169) {// 4AE0h ~ 4AE1h
                        casName = "digiraum";
                    }
                } else if ((caSysId & 0xFFF0) == 19152) {// 4AD0h

                    // All sixteen values from 0x4AD0 to 0x4ADF are covered here as well, some as
                    // pairs and some as single ids.
                    if (caSysId >= 19167 && caSysId <= 19167) {// 4ADFh ~ 4ADFh
                        casName = "caston";
                    } else if (caSysId >= 19166 && caSysId <= 19166) {// 4ADEh ~ 4ADEh
                        casName = "cerbercrypt";
                    } else if (caSysId >= 19165 && caSysId <= 19165) {// 4ADDh ~ 4ADDh
                        casName = "atsc";
                    } else if (caSysId >= 19164 && caSysId <= 19164) {// 4ADCh ~ 4ADCh
                        casName = "logiways";
                    } else if (caSysId >= 19163 && caSysId <= 19163) {// 4ADBh ~ 4ADBh
                        casName = "taixin";
                    } else if (caSysId >= 19162 && caSysId <= 19162) {// 4ADAh ~ 4ADAh
                        casName = "wyplay";
                    } else if (caSysId >= 19160 && caSysId <= 19161) {// 4AD8h ~ 4AD9h
                        casName = "enigma";
                    } else if (caSysId >= 19158 && caSysId <= 19159) {// 4AD6h ~ 4AD7h
                        casName = "sk";
                    } else if (caSysId >= 19156 && caSysId <= 19157) {// 4AD4h ~ 4AD5h
                        casName = "widevine";
                    } else if (caSysId >= 19154 && caSysId <= 19155) {// 4AD2h ~ 4AD3h
                        casName = "digitalvideo";
                    } else if (caSysId >= 19152 && caSysId <= 19153) {// 4AD0h ~ 4AD1h
                        casName = "xcrypt";
                    }
                } else if ((caSysId & 0xFFF0) == 19136) {// 4AC0h
                    // From here down to 0x4A10, a whole sixteen-value row maps to one name with no
                    // range check; for example 0x4AC7 = 19143 gives "latens". The row
                    // 0x4A00..0x4A0F matches nothing and gives null.
                    casName = "latens";
                } else if ((caSysId & 0xFFF0) == 19120) {// 4AB0h
                    casName = "compunicate";
                } else if ((caSysId & 0xFFF0) == 19104) {// 4AA0h
                    casName = "sidsa";
                } else if ((caSysId & 0xFFF0) == 19088) {// 4A90h
                    casName = "runcom";
                } else if ((caSysId & 0xFFF0) == 19072) {// 4A80h
                    casName = "thalescrypt";
                } else if ((caSysId & 0xFFF0) == 19056) {// 4A70h
                    casName = "dreamcrypt";
                } else if ((caSysId & 0xFFF0) == 19040) {// 4A60h
                    casName = "sky";
                } else if ((caSysId & 0xFFF0) == 19024) {// 4A50h
                    casName = "kingsky";
                } else if ((caSysId & 0xFFF0) == 19008) {// 4A40h
                    casName = "advanceddigital";
                } else if ((caSysId & 0xFFF0) == 18992) {// 4A30h
                    casName = "dvn";
                } else if ((caSysId & 0xFFF0) == 18976) {// 4A20h
                    casName = "alphacrypt";
                } else if ((caSysId & 0xFFF0) == 18960) {// 4A10h
                    casName = "easy";
                }
            } else if ((caSysId & 0xFF00) == 18688) {// 4900h
                // From here on, the high byte alone decides: all 256 ids from 0x4900 to 0x49FF
                // give "irdeto". The high bytes 0x40 to 0x42, 0x44 to 0x46 and 0x4C to 0x4F give
                // null.
                casName = "irdeto";
            } else if ((caSysId & 0xFF00) == 18432) {// 4800h
                casName = "telemann";
            } else if ((caSysId & 0xFF00) == 18176) {// 4700h
                casName = "motorola";
            } else if ((caSysId & 0xFF00) == 17152) {// 4300h

                // Only one exact id in the 0x4300 block has a name; the other 255 give null.
                if (caSysId >= 17223 && caSysId <= 17223) {// 4347h ~ 4347h
                    casName = "crypton";
                }
            }
            // 8192 = 2000h
        } else if ((caSysId & 0xF000) == 8192) {
            // Each high byte from 0x20 to 0x27 maps to one name; 0x2800 through 0x2FFF give null.
            if ((caSysId & 0xFF00) == 9984) {// 2700h
                casName = "polycipher";
            } else if ((caSysId & 0xFF00) == 9728) {// 2600h
                casName = "biss";
            } else if ((caSysId & 0xFF00) == 9472) {// 2500h
                casName = "mentor";
            } else if ((caSysId & 0xFF00) == 9216) {// 2400h
                casName = "starguide";
            } else if ((caSysId & 0xFF00) == 8960) {// 2300h
                casName = "barco";
            } else if ((caSysId & 0xFF00) == 8704) {// 2200h
                casName = "harmonic";
            } else if ((caSysId & 0xFF00) == 8448) {// 2100h
                casName = "stentor";
            } else if ((caSysId & 0xFF00) == 8192) {// 2000h
                casName = "tsa";
            }
            // 4096 = 1000h
        } else if ((caSysId & 0xF000) == 4096) {// 1000h
            // Each high byte from 0x10 to 0x19 maps to one name; 0x1A00 through 0x1FFF give null.
            if ((caSysId & 0xFF00) == 6400) {// 1900h
                casName = "titan";
            } else if ((caSysId & 0xFF00) == 6144) {// 1800h
                casName = "nagra";
            } else if ((caSysId & 0xFF00) == 5888) {// 1700h
                casName = "beta";
            } else if ((caSysId & 0xFF00) == 5632) {// 1600h
                casName = "nera";
            } else if ((caSysId & 0xFF00) == 5376) {// 1500h
                casName = "ibm";
            } else if ((caSysId & 0xFF00) == 5120) {// 1400h
                casName = "hrt";
            } else if ((caSysId & 0xFF00) == 4864) {// 1300h
                casName = "hpt";
            } else if ((caSysId & 0xFF00) == 4608) {// 1200h
                casName = "tvcom";
            } else if ((caSysId & 0xFF00) == 4352) {// 1100h
                casName = "thomson";
            } else if ((caSysId & 0xFF00) == 4096) {// 1000h
                casName = "tandberg";
            }
            // 0 = 0000h
        } else if ((caSysId & 0xF000) == 0) {// 0000h
            // Each high byte from 0x01 to 0x0F maps to one name, for example 0x0B2A gives "conax".
            // Ids 0x0000 through 0x00FF give null.
            if ((caSysId & 0xFF00) == 3840) {// 0F00h
                casName = "sony";
            } else if ((caSysId & 0xFF00) == 3584) {// 0E00h
                casName = "powervu";
            } else if ((caSysId & 0xFF00) == 3328) {// 0D00h
                casName = "crytoworks";
            } else if ((caSysId & 0xFF00) == 3072) {// 0C00h
                casName = "ntl";
            } else if ((caSysId & 0xFF00) == 2816) {// 0B00h
                casName = "conax";
            } else if ((caSysId & 0xFF00) == 2560) {// 0A00h
                casName = "nokia";
            } else if ((caSysId & 0xFF00) == 2304) {// 0900h
                casName = "nds";
            } else if ((caSysId & 0xFF00) == 2048) {// 0800h
                casName = "matra";
            } else if ((caSysId & 0xFF00) == 1792) {// 0700h
                casName = "motorola";
            } else if ((caSysId & 0xFF00) == 1536) {// 0600h
                casName = "irdeto";
            } else if ((caSysId & 0xFF00) == 1280) {// 0500h
                casName = "viaccess";
            } else if ((caSysId & 0xFF00) == 1024) {// 0400h
                casName = "eurodec";
            } else if ((caSysId & 0xFF00) == 768) {// 0300h
                casName = "kabel";
            } else if ((caSysId & 0xFF00) == 512) {// 0200h
                casName = "ccett";
            } else if ((caSysId & 0xFF00) == 256) {// 0100h
                casName = "seca";
            }
        }

        // Only a failed lookup is logged, with the id in hex, for example 4bff.
        if (null == casName) {
            sLog.LOGE("getCasNameFromCaSysId(), unknown ca system id! caSysId="
                    + Integer.toHexString(caSysId));
        }

        // Callers must handle null for any id not covered above.
        return casName; // note: maybe null!!!
    }
}
