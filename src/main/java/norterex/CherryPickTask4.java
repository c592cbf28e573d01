/*
 * Context-menu action that cherry-picks the commits selected in a node onto its head repository.
 * The constructor wires a CherryPickLogger under the "git.cherryPick.log" key. isApplicable allows
 * the action only with a head and at least one selected commit. executeOn passes the head, the
 * commit list and the head's work-tree info to the cherry picker.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

final class CherryPickTask4 extends ProjectActionBase {
    private final CherryPicker writer;

    public CherryPickTask4(@NotNull RepositoryNode node, @NotNull ViewActionContext context, @NotNull BranchCallback callback) {
        super(node);
        if (node == null) {
            throw new IllegalArgumentException("Argument " + "0" + " for @NotNull parameter must not be null");
        }
        if (context == null) {
            throw new IllegalArgumentException("Argument " + "1" + " for @NotNull parameter must not be null");
        }
        if (callback == null) {
            throw new IllegalArgumentException("Argument " + "2" + " for @NotNull parameter must not be null");
        }
        // The logger receives this action, the callback and the view context, and does the actual
        // picking for executeOn.
        this.writer = new CherryPickLogger(this, callback, "git.cherryPick.log", context);
        // Registration comes last, after the cherry picker exists.
        this.register();
    }

    protected boolean isApplicable(@NotNull RepositoryNode node) {
        if (node == null) {
            throw new IllegalArgumentException("Argument " + "0" + " for @NotNull parameter must not be null");
        }
        // An empty selection disables the action, so executeOn is never asked to pick zero
        // commits.
        return node.getHead() != null && node.getCommits(false).size() > 0;
    }

    protected void executeOn(@NotNull RepositoryNode node) {
        if (node == null) {
            throw new IllegalArgumentException("Argument " + "0" + " for @NotNull parameter must not be null");
        }
        GitRepoSnapshot repository = node.getHead();
        // getCommits(false) is read again here, so the list reflects the selection at execution
        // time, not at the applicability check.
        List<ItemDetails> list = node.getCommits(false);
        // The work-tree info comes from the head snapshot's current state, the same snapshot that
        // receives the picks.
        this.writer.cherryPick(repository, list, repository.getState().getWorkTreeInfo());
    }

    @Override
    protected boolean isApplicableTo(@NotNull Object item) {
        if (item == null) {
            throw new IllegalArgumentException("Argument " + "0" + " for @NotNull parameter must not be null");
        }
        return this.isApplicable((RepositoryNode)item);
    }

    @Override
    protected void performOn(@NotNull Object object) {
        if (object == null) {
            throw new IllegalArgumentException("Argument " + "0" + " for @NotNull parameter must not be null");
        }
        this.executeOn((RepositoryNode)object);
    }
}
