/*
 * Keeps the owner's per-line objects, its change snapshot and its listeners in step with edits to
 * the styled text content. textChanging records the edited range and the old line texts and sets
 * dirty. textChanged, which must follow it, resizes the line list to match the new line count,
 * checks the snapshot, fires a LinesChangedEvent and notifies document listeners. Both handlers
 * return at once unless owner.suppressChanges is true. oldLines carries state from one call to the
 * next and is reset in a finally block.
 */
package norterex;

import java.util.Collections;
import java.util.List;
import java.util.Objects;

import org.eclipse.swt.custom.TextChangeListener;
import org.eclipse.swt.custom.TextChangedEvent;
import org.eclipse.swt.custom.TextChangingEvent;

class LineCacheListener implements TextChangeListener {
    private int start;
    private int end;
    private int endLine;
    private String[] oldLines;
    /**
     * Starts at -1, so the first textChanged always counts as a line count change and updates the
     * scroll position.
     */
    private int lineCount;
    final TextEditorPane owner;

    LineCacheListener(TextEditorPane owner) {
        this.owner = owner;
        lineCount = -1;
    }

    @Override
    public void textSet(TextChangedEvent event) {
    }

    @Override
    public void textChanging(TextChangingEvent event) {
        // Until separators are checked, inserted text with a recognisable line ending must use one
        // kind only, matching the content's delimiter.
        if (!this.owner.separatorsChecked) {
            LineEnding eol = LineEndingDetector.detect(event.newText);
            if (eol != LineEnding.UNKNOWN) {
                Assertions.check(eol != LineEnding.MIXED);
                Assertions.check(Objects.equals(eol.getValue(), this.owner.styledText.getContent().getLineDelimiter()));
            }
        }

        if (!this.owner.suppressChanges) {
            return;
        }
        this.start = event.start;
        this.end = event.start + event.newText.length();
        // End of the replaced range in the old text, while end is its end in the new text;
        // replacing 4 characters at 10 with "abcdef" gives changeEnd 14 and end 16.
        int changeEnd = this.start + event.replaceCharCount;
        int firstLine = this.owner.styledText.getLineAtOffset(this.start);
        this.endLine = this.owner.styledText.getLineAtOffset(changeEnd);
        // Column of changeEnd within its line.
        int endLineStart = changeEnd - this.owner.styledText.getOffsetAtLine(this.endLine);
        // Null here means the previous textChanging was completed by a textChanged.
        Assertions.check(this.oldLines == null);
        this.oldLines = new String[this.endLine - firstLine + 1];

        for (int i = firstLine; i <= this.endLine; i++) {
            Object newColor = this.owner.colors.getMarker(i, this.owner);
            this.owner.lineObjects.set(i, newColor);
            this.oldLines[i - firstLine] = this.owner.getLine(i);
        }
        this.owner.dirty = true;
        if (this.owner.snapshot != null) {
            int firstLineStart = this.start - this.owner.styledText.getOffsetAtLine(firstLine);
            // A replacement is recorded only for a non-empty range, one that spans lines or has
            // differing columns.
            if (firstLine < this.endLine || firstLineStart < endLineStart) {
                this.owner.snapshot.recordReplacement(
                    firstLine,
                    firstLineStart,
                    this.endLine,
                    endLineStart
                );
            }

            if (event.newText.length() > 0) {
                this.owner.snapshot.recordInsertion(firstLine, firstLineStart, event.newText);
            }
            this.owner.snapshot.setChanging(true);
        }
    }

    @Override
    public void textChanged(TextChangedEvent event) {
        if (!this.owner.suppressChanges) {
            return;
        }
        try {
            int delta;
            this.owner.dirty = false;
            int firstLine = this.owner.styledText.getLineAtOffset(this.start);
            int endLine = this.owner.styledText.getLineAtOffset(this.end);
            delta = endLine - this.endLine;
            if (delta > 0) {
                List nulls = Collections.nCopies(delta, null);
                this.owner.lineObjects.addAll(this.endLine + 1, nulls);

                for (int i = this.endLine + 1; i < this.endLine + 1 + nulls.size(); i++) {
                    Object newColor = this.owner.colors.getMarker(i, this.owner);
                    this.owner.lineObjects.set(i, newColor);
                    this.owner.refreshLine(i);
                }

                this.owner.refreshLine(this.endLine);
            } else if (delta < 0) {
                // A negative delta removes -delta entries starting at firstLine.
                this.owner.lineObjects.subList(firstLine, firstLine - delta).clear();
            }

            TextEditorPane.bumpModCount(this.owner);
            if (this.owner.snapshot != null) {
                // A snapshot that no longer matches the owner raises a RegistrationException
                // carrying snapshot, line count, offsets and character count.
                if (!this.owner.snapshot.isConsistentWith(this.owner)) {
                    throw new RegistrationException(
                        this.owner.snapshot.describe() +
                            " " +
                            this.owner.getLineCount() +
                            " " +
                            this.start +
                            " " +
                            this.end +
                            " " +
                            this.owner.getCharCount()
                    );
                }

                this.owner.snapshot.setChanging(false);
            }

            int size = endLine - firstLine + 1;
            int[] lines = new int[size];
            String[] contents = new String[size];

            // Gathers the new texts of every line from firstLine to the new end line for the
            // event.
            for (int i = firstLine; i <= endLine; i++) {
                lines[i - firstLine] = i;
                contents[i - firstLine] = this.owner.getLine(i);
            }

            int newLineCount = this.owner.styledText.getLineCount();
            // Compared against the count from the previous change before that count is overwritten
            // below.
            boolean lineCountChanged = newLineCount != this.lineCount;
            this.owner.fireLinesChanged(new LinesChangedEvent(this.oldLines, lines, contents, false));

            for (SourceListener listener : (List<SourceListener>) this.owner.documentListeners) {
                listener.onChanged();
            }

            if (lineCountChanged) {
                this.owner.updateScrollPosition();
            }
            this.lineCount = newLineCount;
        } finally {
            this.oldLines = null;
        }
    }
}
