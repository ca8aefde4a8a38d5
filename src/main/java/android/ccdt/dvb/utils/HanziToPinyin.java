package android.ccdt.dvb.utils;

import android.icu.text.Transliterator;

import java.util.ArrayList;

/**
 * Splits a name into tokens and gives each Han character its pinyin, through ICU's Han-Latin
 * transliterator. Runs of Latin letters and digits stay one token, white space separates tokens.
 */
public class HanziToPinyin {

    private static HanziToPinyin sInstance;

    private final Transliterator mPinyin;

    public static class Token {
        /** Letters, digits and other ASCII: target is the source. */
        public static final int LATIN = 1;
        /** A Han character: target is its pinyin in capitals. */
        public static final int PINYIN = 2;
        /** Anything else: target is the source. */
        public static final int UNKNOWN = 3;

        public int type;
        public String source;
        public String target;

        public Token(int type, String source, String target) {
            this.type = type;
            this.source = source;
            this.target = target;
        }
    }

    private HanziToPinyin() {
        mPinyin = Transliterator.getInstance("Han-Latin/Names; Latin-Ascii; Any-Upper");
    }

    public static synchronized HanziToPinyin getInstance() {
        if (sInstance == null) {
            sInstance = new HanziToPinyin();
        }
        return sInstance;
    }

    public ArrayList<Token> get(String input) {
        ArrayList<Token> tokens = new ArrayList<Token>();
        if (input == null) {
            return tokens;
        }
        StringBuilder latin = new StringBuilder();
        for (int i = 0; i < input.length(); ) {
            int cp = input.codePointAt(i);
            String ch = new String(Character.toChars(cp));
            i += ch.length();
            if (cp < 0x80 && !Character.isWhitespace(cp)) {
                latin.append(ch);
                continue;
            }
            addLatin(tokens, latin);
            if (Character.isWhitespace(cp)) {
                continue;
            }
            if (Character.UnicodeScript.of(cp) == Character.UnicodeScript.HAN) {
                String py = mPinyin.transliterate(ch);
                if (!py.equals(ch)) {
                    tokens.add(new Token(Token.PINYIN, ch, py));
                    continue;
                }
            }
            tokens.add(new Token(Token.UNKNOWN, ch, ch));
        }
        addLatin(tokens, latin);
        return tokens;
    }

    private static void addLatin(ArrayList<Token> tokens, StringBuilder latin) {
        if (latin.length() > 0) {
            tokens.add(new Token(Token.LATIN, latin.toString(), latin.toString()));
            latin.setLength(0);
        }
    }
}
