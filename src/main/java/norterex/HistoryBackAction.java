/*
 * Back action for HistoryNavigator: it is enabled only when an earlier entry exists and steps back
 * through goBack. Its details menu lists earlier entries, and each item jumps straight to that
 * stack index.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

class HistoryBackAction
extends UiAction {
    final RepositoryCache context;
    final DateFormatSource formatter;
    final HistoryNavigator navigator;

    HistoryBackAction(HistoryNavigator navigator, String name, RepositoryCache scache, DateFormatSource f) {
        super(name);
        this.navigator = navigator;
        this.context = scache;
        this.formatter = f;
    }

    @Override
    protected boolean canEnable() {
        // The last back-stack element is the current position, so a single entry leaves nothing to
        // go back to.
        return this.navigator.backStack.size() >= 2;
    }

    @Override
    protected void executeAction() {
        this.navigator.goBack();
    }

    @Nullable
    @Override
    public MenuFiller getDetails() {
        RepositoryCache rscontext = this.context;
        DateFormatSource rsformatter = this.formatter;
        return menu -> {
            // lists at most 20 earlier entries, newest first
            int remaining = 20;
            // Starts at size-2 to skip the current position. The pre-decrement caps the loop at 20
            // passes; with 30 entries it visits indices 28 down to 9, and skipped entries still
            // use up a pass.
            for (int i = this.navigator.backStack.size() - 2; i >= 0 && --remaining >= 0; --i) {
                AnchoredValue av = (AnchoredValue)this.navigator.backStack.get(i);
                BlockSplit branch = rscontext.getEntry(av.getAnchor());
                Node2<?, ?, ?> node = branch != null ? (Node2<?, ?, ?>)branch.getFirst() : null;
                // Entries whose cache branch or tree node can no longer be found are left out of
                // the menu.
                if (node == null) continue;
                DockTreeNode tree = node.find(av.getValue());
                if (tree == null) continue;
                GitCommitInfo commit = tree.getModel().getCommitInfo();
                String text = rsformatter.getFormatter().format(commit.getCommitterDate()) + " (" + ShortSha.shortenSource(commit.getCommitId()) + ") " + TextSummary.summarizeTo(commit.getMessage(), 100);
                // Passing i lets the item move every later entry onto the forward stack before
                // jumping.
                menu.add(new JumpToEntryAction<Object, Object, Object, Object>(HistoryBackAction.this, text, i, av));
            }
        };
    }
}
