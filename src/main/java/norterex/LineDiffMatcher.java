/*
 * LineDiffProcessor subclass that, instead of writing a diff, tests the changed lines of each edit
 * against the matcher and ORs the result into the caller's flag.
 */
package norterex;

import java.io.Writer;
import java.util.Map;

final class LineDiffMatcher extends LineDiffProcessor {
    final boolean[] matched;
    final TextMatcher matcher;

    LineDiffMatcher(final Map map, final boolean[] matched, final TextMatcher matcher) {
        super(map);

        this.matched = matched;
        this.matcher = matcher;
    }

    @Override
protected void processEdits(final DiffChunk[] edits, final LineSequence lines, final LineSequence lines2, final String string, final Writer writer) {
        // Both the old and the new range of every edit are tested, so text that was removed counts
        // as well as text that was added. The writer is unused.
        for (DiffChunk edit : edits) {
            matched[0] |= GraphFilter.matchesLines(lines, edit.getStartOld(), edit.getEndOld(), matcher);
            matched[0] |= GraphFilter.matchesLines(lines2, edit.getStartNew(), edit.getEndNew(), matcher);
        }
    }
}
