package android.ccdt.dvb.provider;

import android.net.Uri;

/**
 * 用户数据表 For user data for table
 * 
 */
public final class UsersData {
    /**
     * Serves both as the table name and as the URI path segment below.
     */
    public static final String USERS_DATA = "Table_UsersData";

    public static final class SaveStyle {// for save volume & audio mode
        /**
         * Global is 0, so an int that was never set, such as a Java field left at its default,
         * reads as Global.
         */
        public static final int Global = 0;
        public static final int ByProgram = 1;
    }

    public interface TableUsersDataColumns {
        public static final String ID = "_id";
        public static final String AUDIO_VOLUME = "AudioVolume";
        public static final String AUDIO_VOLUME_SAVE_STYLE = "AudioVolumeSaveStyle";
        public static final String AUDIO_MODE = "AudioMode";
        public static final String AUDIO_MODE_SAVE_STYLE = "AudioModeSaveStyle";
        /**
         * Language preferences come in numbered pairs, _0 and _1, for audio, subtitle and
         * teletext, and the stored names keep the same digits.
         */
        public static final String AUDIO_LANGUAGE_CODE_0 = "AudioLanguageCode0";
        public static final String AUDIO_VOLUME_NVOD = "AudioVolumeNVOD";
        public static final String AUDIO_LANGUAGE_CODE_1 = "AudioLanguageCode1";
        public static final String LAST_PLAY_TV_KEY = "LastPlayTvKey";
        public static final String LAST_PLAY_BC_KEY = "LastPlayBcKey";
        public static final String LAST_PLAY_TYPE = "LastPlayType";
        public static final String SUBTITLE_LANGUAGE_CODE_0 = "SubtitleLanguageCode0";
        public static final String SUBTITLE_LANGUAGE_CODE_1 = "SubtitleLanguageCode1";
        public static final String TELETEXT_LANGUAGE_CODE_0 = "TeletextLanguageCode0";
        public static final String TELETEXT_LANGUAGE_CODE_1 = "TeletextLanguageCode1";
        public static final String LAST_PLAY_TV_NUM = "LastPlayTvNum";
        public static final String LAST_PLAY_BC_NUM = "LastPlayBcNum";
        public static final String LANGUAGE_CODE = "LanguageCode";
        public static final String PARENT_RATING = "ParentRating";
        public static final String DISPLAY_TIME = "DisplayTime";
    }

    public static final String AUTHORITY = "android.ccdt.dvb.provider.UsersDataProvider";

    public static final class URI {
        /**
         * Repeats the authority text instead of using AUTHORITY, so the two strings must be kept
         * equal by hand.
         */
        private static final String BASE_URI = "content://android.ccdt.dvb.provider.UsersDataProvider/";
        public static final Uri TABLE_USERSDATA = Uri.parse(BASE_URI + USERS_DATA);
    }
}
