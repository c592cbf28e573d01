/*
 * Holds one word of a widget's text in upper case, with its start index and whether it may supply
 * a mnemonic. A word starting with a digit is always a candidate; one starting with an upper-case
 * letter is a candidate at index 0 or when any word is allowed.
 */
package norterex;

final class MnemonicToken {

    private final boolean mnemonicCandidate;
    private final String  word;
    private final int position;

    public MnemonicToken(final String word, int position, final boolean allowAnyWord) {
        Assertions.check(word.length() > 0);
        Assertions.check(position >= 0);

        boolean candidate = false;
        final char firstChar = word.charAt(0);

        if (isDigit(firstChar)) {
            candidate = true;
        } else if (isUpperLetter(firstChar)) {
            if (position == 0 || allowAnyWord)
                candidate = true;
        }

        this.mnemonicCandidate = candidate;
        // Candidacy is decided from the original case before upper-casing, so "save" is stored as
        // SAVE yet is not a candidate.
        this.word = word.toUpperCase();

        this.position = position;
    }

    public String toString() {
        return '"' + word + "\", " + position;
    }

    public String getWord() {
        return word;
    }

    public int getPosition() {
        return position;
    }

    public boolean isMnemonicCandidate() {
        return mnemonicCandidate;
    }

    private boolean isUpperLetter(final char ch) {
        if (ch >= 'A' && ch <= 'Z')
            return true;

        return ch == '\u00C4' || ch == '\u00D6' || ch == '\u00DC';
    }

    private boolean isDigit(final char ch) {
        return ch >= '0' && ch <= '9';
    }
}
