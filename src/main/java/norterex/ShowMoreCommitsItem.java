/*
 * Temporarily widens the journal. Each use adds 10 to all four commit limits and schedules a graph
 * update, so the defaults for ahead, behind, auxiliary and common commits go from 20/20/50/50 to
 * 30/30/60/60. The increase lasts until JournalPanel.updateLimits restores the property values,
 * which it does when the selected repository's current branch changes.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class ShowMoreCommitsItem extends ContextAction<ActionContext> {
    final JournalPanel journal;

    ShowMoreCommitsItem(JournalPanel journalPanel, ActionContext actionContext) {
        super(actionContext);
        this.journal = journalPanel;
        this.setName("Show More Commits (Temporarily)");
        this.register();
    }

    @Override
    protected boolean isApplicableTo(@NotNull ActionContext context) {
        if (context == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        return this.journal.auxiliaryBranches.size() > 0;
    }

    @Override
    protected void performOn(@NotNull ActionContext actionContext) {
        if (actionContext == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        this.journal.aheadLimit += 10;
        this.journal.auxiliaryLimit += 10;
        this.journal.behindLimit += 10;
        this.journal.commonLimit += 10;
        // The graph depth is kept in step with commonLimit, just as updateLimits does.
        this.journal.graph.setDepth(this.journal.commonLimit);
        this.journal.graph.scheduleJournalUpdate();
    }
}
