/*
 * Holds one side's tokens in parallel arrays: text, normalized and raw ids and character start
 * offsets, plus for each character of the joined text its line and column. The constructor asserts
 * that the lengths agree, with tokenStarts one longer than the tokens, so token i spans
 * tokenStarts[i] to tokenStarts[i + 1]. Arrays are kept and returned as given.
 */
package norterex;

public class TokenSequence {
    final String[] texts;
    final int[] normalizedHashes;
    final int[] rawHashes;
    private final int[] tokenStarts;
    private final int[] charLines;
    private final int[] charColumns;
    private final String text;
    private final int[] lineStarts;

    public TokenSequence(String[] texts, int[] normalizedHashes, int[] rawHashes, int[] tokenStarts, int[] charLines, int[] charColumns, String text, int[] lineStarts) {
        Assertions.check(texts.length == normalizedHashes.length);
        Assertions.check(texts.length == rawHashes.length);
        Assertions.check(charLines.length == charColumns.length);
        Assertions.check(tokenStarts.length == texts.length + 1);
        this.texts = texts;
        this.normalizedHashes = normalizedHashes;
        this.rawHashes = rawHashes;
        this.tokenStarts = tokenStarts;
        this.charLines = charLines;
        this.charColumns = charColumns;
        this.text = text;
        this.lineStarts = lineStarts;
    }

    public String[] getTokens() {
        return this.texts;
    }

    public int[] getTokenStarts() {
        return this.tokenStarts;
    }

    public int[] getCharLines() {
        return this.charLines;
    }

    public int[] getCharColumns() {
        return this.charColumns;
    }

    public String getText() {
        return this.text;
    }

    public int getLineStart(int lineNumber) {
        return lineNumber < this.lineStarts.length ? this.lineStarts[lineNumber] : this.normalizedHashes.length;
    }
}
