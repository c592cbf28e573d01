/*
 * Splits a string into consecutive segments at the positions that the subclass's isSplitPoint
 * chooses, and returns their texts and start offsets as Tokens. tokenize runs the same scan twice.
 * The first pass uses null arrays only to count segments, and the second fills arrays sized to
 * exactly that count, so isSplitPoint must give the same answers on both passes.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractTokenizer implements Tokenizer {

    /**
     * Called for each character after the first, with its predecessor and the previous call's
     * result; returning false ends the current segment and starts a new one at this character.
     */
    protected abstract boolean isSplitPoint(char current, char prev, boolean last);

    @NotNull
    @Override
    public final Tokens tokenize(@NotNull final String string) {
        final int tokenCount = collectSegments(string, null, null);
        final String[] texts = new String[tokenCount];
        final int[] offsets = new int[tokenCount];
        collectSegments(string, texts, offsets);
        return new Tokens(texts, offsets);
    }

    private int collectSegments(
            final String string,
            @Nullable final String[] texts,
            @Nullable final int[] offsets) {
        int segmentStart = 0;
        boolean wasSplit = false;
        int segmentIndex = 0;
        // Example: for "ab" with isSplitPoint always false, the first pass counts 2, and the
        // second yields "a" at offset 0 and "b" at offset 1.
        for (int i = 1; i < string.length(); i++) {
            final char prev = i >= 1 ? string.charAt(i - 1) : 0;
            wasSplit = isSplitPoint(string.charAt(i), prev, wasSplit);

            if (!wasSplit) {
                segmentIndex = addSegment(string, segmentStart, i, segmentIndex, texts, offsets);
                segmentStart = i;
            }
        }

        segmentIndex = addSegment(string, segmentStart, string.length(), segmentIndex, texts, offsets);

        return segmentIndex;
    }

    private static int addSegment(
            final String string,
            final int segmentStart,
            final int segmentEnd,
            final int segmentIndex,
            @Nullable final String[] texts,
            @Nullable final int[] offsets) {
        // Empty ranges add nothing, so an empty input string yields zero tokens.
        if (segmentEnd - segmentStart <= 0) {
            return segmentIndex;
        }
        if (texts != null) {
            texts[segmentIndex] = string.substring(segmentStart, segmentEnd);
        }
        if (offsets != null) {
            offsets[segmentIndex] = segmentStart;
        }
        return segmentIndex + 1;
    }

}
