/*
 * Base for actions that move from the current commit row to related commits; subclasses supply
 * those commits through listTargets. The action applies only when the node has a commit row and at
 * least one target. Performing it goes straight to a lone target, or lets the user choose through
 * CommitSelectionDialog when the list has any other size. applyTarget selects the commit in the
 * shared state when it is among the loaded rows, and otherwise sends a reveal request for its id.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

abstract class CommitTargetAction extends ProjectActionBase<RepositoryNode> {
    private final RevealSink sink;
    private final DateFormatSource settings;
    private final DialogParent dialogParent;
    private final CommitTargetState state;

    protected abstract List listTargets(final LogCommitRow p0);

    public static CommitTargetAction createLocal(final RepositoryNode currentNode, final CommitTargetState state, final RevealSink sink, final DateFormatSource settings, final DialogParent resolver) {
        return new LocalTargetAction(currentNode, state, sink, settings, resolver);
    }

    public static CommitTargetAction createRemote(final RepositoryNode currentNode, final CommitTargetState state, final RevealSink sink, final DateFormatSource settings, final DialogParent resolver) {
        return new RemoteTargetAction(currentNode, state, sink, settings, resolver);
    }

    private CommitTargetAction(final RepositoryNode currentNode, final CommitTargetState state, final RevealSink sink, final DateFormatSource settings, final DialogParent resolver) {
        super(currentNode);
        this.state = state;
        this.sink = sink;
        this.settings = settings;
        this.dialogParent = resolver;
        this.register();
    }

    @Override
    protected final boolean isApplicableTo(@NotNull final RepositoryNode node) {
        if (node == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        final LogCommitRow commit = node.getCommitRow(true, true);
        // Short-circuits when the node has no commit row, so listTargets is never called with null
        // here.
        return commit != null && this.listTargets(commit).size() > 0;
    }

    @Override
    protected final void performOn(@NotNull final RepositoryNode node) {
        if (node == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        final List l = this.listTargets(Assertions.checkNotNull(node.getCommitRow(true, true)));
        // Only a list of exactly one skips the dialog; an empty list also takes the dialog path.
        if (l.size() == 1) {
            this.applyTarget((LogCommitRow) l.get(0));
        } else {
            final CommitSelectionDialog currentDialog = new CommitSelectionDialog(l, this.settings, this.dialogParent);
            // The handler calls back into applyTarget with the dialog's choice once it is
            // confirmed.
            currentDialog.show(new CommitSelectedHandler(this, currentDialog));
        }
    }

    final void applyTarget(final LogCommitRow lc) {
        // A commit already among the state's rows is selected in place. Any other commit is
        // revealed by its id with RevealMode.PRESERVE and null as the second argument.
        if (this.state.getRows().contains(lc)) {
            this.state.select(lc);
        } else {
            final TextSource2 id = lc.getCommit();
            this.sink.accept(new Revelation(id, null, RevealMode.PRESERVE));
        }
    }

    /**
     * Package-visible route to the private constructor; the trailing argument is ignored, and both
     * subclasses pass null.
     */
    CommitTargetAction(final RepositoryNode currentNode, final CommitTargetState state, final RevealSink sink, final DateFormatSource settings, final DialogParent resolver, final LocalTargetAction subclassTag) {
        this(currentNode, state, sink, settings, resolver);
    }
}
