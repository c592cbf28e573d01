/*
 * Wraps another graph color provider and replaces a commit's branch color with one of three
 * working-tree index colors. This happens only when the resolver has a ref model, the row carries
 * a ref and the resolved target is enabled. In every other case the color comes from the delegate.
 * initColors must run before getBranchColor can pick one of the three index colors, and dispose
 * frees them.
 */
package norterex;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

public final class FilterColorStyler extends ColorProviderWrapper {

    private final RefResolver filter;

    private GraphColorScheme colors;

    public FilterColorStyler(
            @NotNull RefResolver filter,
            @NotNull GraphConsumer delegate) {
        super(delegate);
        this.filter = filter;
    }

    @Override
    public void initColors(@NotNull Display d) {
        super.initColors(d);
        // The scheme is built after the delegate's colors so both share the Display;
        // getBranchColor's index branch reads these colors.
        this.colors = new GraphColorScheme(d);
    }

    @Override
    public void dispose() {
        super.dispose();
        GraphColors2.dispose(this.colors);
    }

    @Override
    public @NotNull Color getBranchColor(@NotNull CommitGraphNode node, boolean indie, boolean multi) {
        // Every node's commit is expected to be a LogCommitRow; the row's ref holds its conflict
        // status.
        var r = (LogCommitRow) node.getCommit();
        var info = r.getRef();
        var model = filter.resolveRefOrNull();
        if (model == null || info == null) {
            return super.getBranchColor(node, indie, multi);
        }

        var target = filter.resolveRefTarget();
        boolean isWtEnabled = target.isEnabled();
        if (isWtEnabled) {
            Color color;
            // A null index model means the index has not been evaluated yet, which gets its own
            // color ahead of any status check.
            if (model.getIndexModel() == null) {
                color = colors.wtIndexNotYetEvaluatedColor();
            }
            else {
                // Any status other than NONE counts as modified.
                color = (info.getStatus() != ConflictStatus.NONE)
                        ? colors.wtIndexModifiedColor()
                        : colors.wtIndexUnmodifiedColor();
            }
            return color;
        }

        return super.getBranchColor(node, indie, multi);
    }
}
