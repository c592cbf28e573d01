/*
 * Writes tooltip text for a change node into TextAttributes and never creates drawable content.
 * fillContent uses the first case that applies: an origin change (similarity, creation, modified
 * or added wording), an omitted reference entry in red, a plain message in orange, or a fixed
 * phrase for the node's change kind. The TreeNode overloads cast to ChangeSubject and delegate, so
 * any other node type throws ClassCastException.
 */
package norterex;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class OriginTooltipProvider extends BaseNodeRendererFactory {
    /**
     * Locale.ENGLISH fixes the decimal separator as a dot, so a similarity of 0.875 renders as
     * "87.5%" whatever the default locale is.
     */
    private static final DecimalFormat similarityFormat = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.ENGLISH));
    private static final ColorSpec auxiliaryColor = new ColorSpec("table.auxiliary.foregroundDark");
    private static final ColorSpec omittedColor = new ColorSpec(RgbColor.RED);
    private static final ColorSpec messageColor = new ColorSpec(RgbColor.ORANGE);

    @Nullable
    public Drawable createContent(@NotNull ChangeSubject node, @NotNull NodeCommand action) {
        return null;
    }

    public void fillContent(@NotNull ChangeSubject node, @NotNull NodeCommand action, @NotNull TextAttributes text) {
        final OriginKey originKey = node.getFilter();
        final Change change = originKey != null ? originKey.getOrigin() : null;
        final ReferenceEntry referenceEntry = node.getOption();
        final String message = node.getText();
        final ChangeKind3 kind = node.getSecondary();
        if (change != null) {
            final LineRange after = change.getCurrent();
            final LineRange before = change.getBefore();

            if (change.getSimilarity() != null) {
                text.setLinkData(similarityFormat.format(change.getSimilarity().doubleValue() * 100.0) + "%");
                // Bounds are shifted to one-based, but the shift cancels in the count: start 4 and
                // end 6 become 5 and 7, giving three lines.
                final int beforeFirst = after.getStart() + 1;
                final int afterFirst = after.getEnd() + 1;
                text.appendColored(" similarity for ", auxiliaryColor);
                final int lineCount = afterFirst - beforeFirst + 1;
                text.setLinkData(String.valueOf(lineCount));
                text.appendColored(" origin ", auxiliaryColor);
                text.appendColored(lineCount > 1 ? "lines" : "line", auxiliaryColor);
                final UnixPath afterPath = after.getPath();
                final UnixPath beforePath = before.getPath();
                // The source file name is written only when the origin path differs from the
                // current one; Objects.equals also covers null paths.
                if (!Objects.equals(afterPath, beforePath)) {
                    text.appendColored(" of ", auxiliaryColor);
                    FileChangeColumn.writeFileName(beforePath, text);
                }
            } else {
                // Zero-based bounds are kept here because only their difference is used.
                final int beforeFirst = after.getStart();
                final int afterFirst = after.getEnd();
                // Creation counts the current range, so start 10 and end 10 give one line and the
                // wording "Line has".
                if (change.getType() == ChangeMode.CREATION) {
                    final int lineCount = afterFirst - beforeFirst + 1;
                    final String originBlock = lineCount > 1 ? "Lines have" : "Line has";
                    text.appendColored(originBlock, auxiliaryColor);
                    text.appendColored(" been introduced in this commit", auxiliaryColor);
                } else if (before.getStart() <= before.getEnd() && !change.isRemoved()) {
                    final int lineCount = before.getEnd() - before.getStart() + 1;
                    text.setLinkData("Lines have been modified");
                    text.appendColored(" from ", auxiliaryColor);
                    text.setLinkData(String.valueOf(lineCount));
                    text.appendColored(" previous ", auxiliaryColor);
                    text.appendColored(lineCount > 1 ? "lines" : "line", auxiliaryColor);
                } else {
                    text.setLinkData("Lines have been added");
                }
            }
        } else if (referenceEntry != null) {
            // An omitted reference shows its location without the leading slash, followed by its
            // name, in red.
            text.appendColored("Origins from '" + referenceEntry.getLocation().withoutLeadingSlash() + "' omitted: " + referenceEntry.getName(), omittedColor);
        } else if (message != null) {
            text.appendColored(message, messageColor);
        } else if (kind == ChangeKind3.SIMILARITY) {
            text.setText("Moved");
            text.appendColored(" over from somewhere else", auxiliaryColor);
        } else if (kind == ChangeKind3.IN_PLACE) {
            text.setText("Changed in-place");
            text.appendColored(", as 'git diff' sees it", auxiliaryColor);
        } else if (kind == ChangeKind3.CREATION) {
            text.setText("Appeared here");
            text.appendColored(" for the first time", auxiliaryColor);
        }
    }

    @Override
    @Nullable
    public Drawable createContent(@NotNull TreeNode node, @NotNull NodeCommand action) {
        // The cast throws for any node that is not a ChangeSubject.
        return createContent((ChangeSubject) node, action);
    }

    @Override
    public void fillContent(@NotNull TreeNode node, @NotNull NodeCommand action, @NotNull TextAttributes text) {
        fillContent((ChangeSubject) node, action, text);
    }
}
