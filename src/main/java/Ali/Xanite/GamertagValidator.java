/*
 * Validates a gamertag in one left-to-right pass and returns false at the first character that
 * breaks the rule.
 */
package Ali.Xanite;

/**
 * The gamertag rule: 1 to 15 characters, starting with a letter, then letters, digits and single
 * spaces, with no space at the end.
 */
public final class GamertagValidator {
    private GamertagValidator() {
    }

    public static boolean isValid(String gamertag) {
        int length = gamertag.length();
        // A null gamertag throws here. Both ends are checked first, so the loop only has to test
        // the characters after the first.
        if (length == 0 || length > 15 || !isLetter(gamertag.charAt(0)) || gamertag.charAt(length - 1) == ' ') {
            return false;
        }
        for (int i = 1; i < length; i++) {
            char c = gamertag.charAt(i);
            // Looking back one character rejects double spaces; for example, "Ab  C" fails at
            // index 3.
            boolean allowed = isLetter(c) || (c >= '0' && c <= '9') || (c == ' ' && gamertag.charAt(i - 1) != ' ');
            if (!allowed) {
                return false;
            }
        }
        return true;
    }

    private static boolean isLetter(char c) {
        return (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z');
    }
}
