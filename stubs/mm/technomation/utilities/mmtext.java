// Stand-in for the mmtext utility library, which can't be had here: a small working replacement
// for the one call the plugin makes. Unicode stores Myanmar vowel sign E (U+1031) and medial RA
// (U+103C) after their consonant, but they are drawn before it, and Unity's text renderer does
// not reorder them; processText moves them in front of their consonant (E first) and leaves all
// other text as it is.
package mm.technomation.utilities;

public class mmtext {
    private static final char VOWEL_SIGN_E = '\u1031';
    private static final char MEDIAL_RA = '\u103C';
    private static final char VIRAMA = '\u1039';

    /** The options the plugin passes choose nothing in this replacement. */
    public static String processText(String text, int option, boolean flag1, boolean flag2) {
        StringBuilder out = new StringBuilder(text.length());
        int start = 0;
        while (start < text.length()) {
            // A syllable: its consonant, then the marks after it (with a consonant stacked by the virama).
            int end = start + 1;
            while (end < text.length() && isMark(text.charAt(end))) {
                end += text.charAt(end) == VIRAMA ? 2 : 1;
            }
            end = Math.min(end, text.length());
            StringBuilder syllable = new StringBuilder(text.substring(start, end));
            moveToFront(syllable, VOWEL_SIGN_E, out);
            moveToFront(syllable, MEDIAL_RA, out);
            out.append(syllable);
            start = end;
        }
        return out.toString();
    }

    private static boolean isMark(char c) {
        return c >= '\u102B' && c <= '\u103E';
    }

    private static void moveToFront(StringBuilder syllable, char mark, StringBuilder out) {
        int at = syllable.indexOf(String.valueOf(mark), 1);
        if (at > 0) {
            syllable.deleteCharAt(at);
            out.append(mark);
        }
    }
}
