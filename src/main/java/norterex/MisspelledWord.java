/*
 * Immutable word plus its start offset in a text; the checker uses it both for split-out words and
 * for reported errors.
 */
package norterex;

/**
 * A word at an offset in a text.
 */
public final class MisspelledWord {

    private final String word;
    private final int offset;

    public MisspelledWord(final String word, final int offset) {
        this.word = word;
        this.offset = offset;
    }

    @Override
    public String toString() {
        return word + "(" + offset + "," + getEnd() + ")";
    }

    public String getWord() {
        return word;
    }

    public int getOffset() {
        return offset;
    }

    public int getLength() {
        return word.length();
    }

    /**
     * Exclusive end: "teh" at 4 ends at 7, so it covers offsets 4 to 6.
     */
    public int getEnd() {
        return offset + word.length();
    }
}
