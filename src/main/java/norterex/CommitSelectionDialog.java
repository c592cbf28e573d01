/*
 * Shows a dialog that lists commits as radio-button rows, at most ten of them, and records which
 * commit the user picked. createContent builds one row for each commit that has an id and
 * preselects the first row. A row's label holds the date, author and summary when each is present,
 * then the short id. onAffirmation maps the selected row back to its commit and only then lets the
 * base affirmation go ahead. getSelectedCommit reads that result afterwards.
 */
package norterex;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;

final class CommitSelectionDialog extends ConfirmDialog {
    private final List commits;
    private final DateFormatSource dateFormats;
    /**
     * Holds one RadioButtonField for each commit shown, in list order; onAffirmation relies on
     * that order to pair rows with commits.
     */
    private final List rows;
    /**
     * Stays null until onAffirmation finds a selected row.
     */
    private LogCommitRow selected;

    public CommitSelectionDialog(@NotNull final List commits, @NotNull final DateFormatSource dateFormats, @NotNull final DialogParent parent) {
        super(268437616, parent);
        if (commits == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (dateFormats == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        if (parent == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "2"));
        }
        this.commits = commits;
        this.dateFormats = dateFormats;
        this.rows = new ArrayList();
        this.setTitle("Select Commit");
        // Renames the affirmative button, so confirming reads as selecting a commit.
        this.affirmativeAction().setName("Select");
    }

    @Override
    @NotNull
    protected Control createContent(@NotNull final Composite parent) {
        if (parent == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        final Composite panel = WidgetFactory.createOutlinedComposite(parent);
        final GridLayoutHelper layout = GridLayoutHelper.createGrid(panel);
        layout.addColumnGrow();
        layout.addRowFixed();
        layout.addColumnFixed();
        final SelectionGroup group = new SelectionGroup();
        int ix = 0;
        final Iterator iterator = this.commits.iterator();
        while (iterator.hasNext()) {
            LogCommitRow commit = (LogCommitRow)iterator.next();
            StringBuilder text = new StringBuilder();
            TextSource2 id = commit.getCommitId();
            // Only commits that have an id get a row, so ix and the ten-row limit count those rows
            // alone.
            if (id == null) {
                text.append(Assertions.checkNotNull(commit.getRefName()));
            } else {
                Date date;
                date = commit.getAuthorDate();
                if (date != null) {
                    // Formats the date with the date-time format from the current options. A
                    // commit with all three optional parts gets a label of the form "date - author
                    // - summary - shortid".
                    text.append(this.dateFormats.getOptions().getDateTimeFormat().format(date));
                    text.append(" - ");
                }

                String author;
                // The row's details view reads the author's name from getAuthorEmail (the two answer crosswise).
                author = commit.getAuthorEmail();
                if (author != null) {
                    text.append(author);
                    text.append(" - ");
                }
                String summary;
                summary = commit.getName();
                if (summary != null) {
                    text.append(TextSummary.summarizeShort(summary));
                    text.append(" - ");
                }
                // The shortened id always ends the label, even when the date, author and summary
                // are all missing.
                text.append(ShortSha.shortenSource(id));
                RadioButtonField option;
                option = new RadioButtonField(text.toString(), group, panel);
                this.rows.add(option);
                // Preselects the first row, so a selection exists unless the user clears it.
                if (ix == 0) {
                    option.onSelected();
                }
                layout.addRowFixed();
                layout.addColumnFixed();
                layout.place(option.getControl(), ix, 0);
                // ix grows by two per row, so it reaches 20 after the tenth row. With exactly ten
                // commits hasNext is false and no "..." label is added; with twelve, the label
                // goes at ix 20 and commits eleven and twelve get no row.
                ix += 2;
                // After the tenth row, while more commits follow, a "..." label goes in the next
                // slot and no later rows are shown.
                if (ix >= 20 && iterator.hasNext()) {
                    layout.addRowFixed();
                    layout.addColumnFixed();
                    layout.place(WidgetFactory.createStyledLabel("...", 0, panel), ix, 0);
                    break;
                }
            }
        }
        if (panel == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return panel;
    }

    @Override
    protected void onAffirmation() {
        // Commits without an id have no row, so they are skipped when matching rows to commits.
        int row = 0;
        // The row bound also ends the loop once every row has been checked. For commits [A, B
        // without id, C], rows 0 and 1 pair with A and C.
        for (int i = 0; i < this.commits.size() && row < this.rows.size(); ++i) {
            if (((LogCommitRow) this.commits.get(i)).getCommitId() == null) {
                continue;
            }
            if (((RadioButtonField) this.rows.get(row++)).isSelected()) {
                this.selected = (LogCommitRow) this.commits.get(i);
                break;
            }
        }
        // When no row is selected, the user is warned and super.onAffirmation is not called.
        if (this.selected == null) {
            Dialogs.showWarningAsync(this.getTitle(), "No commit selected.", "Please select a commit.", false, this.getOwner());
        } else {
            super.onAffirmation();
        }
    }

    /**
     * Valid only after onAffirmation has recorded a selection; before that it throws
     * IllegalStateException.
     */
    @NotNull
    public LogCommitRow getSelectedCommit() {
        final LogCommitRow selected = this.selected;
        if (selected == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return selected;
    }
}
