/*
 * Handles dragging a single commit inside a commit panel. createPayload allows only one unlabeled
 * commit to be dragged. canDropOn and dropOn move that commit before or after the commit under the
 * mouse. canDropAt and dropAt, offered only in the detailed view, move the commit and squash it
 * into a fixup target. Both paths resolve the target through CommitSelections, using a list model
 * over the panel's graph, and the check methods store a text exposed by getDropMessage.
 */
package norterex;

import java.util.List;

import org.eclipse.swt.widgets.Table;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class MoveCommitHandler implements DragSourcePolicy, DropHandler {

    @NotNull
    private final AbstractCommitPanel view;

    private String targetName;
    private String message;

    public MoveCommitHandler(@NotNull AbstractCommitPanel view) {
        this.view = view;
    }

    @Override
    public boolean canDragFrom(Table sourceTable, int pos) {
        return true;
    }

    @NotNull
    @Override
    public DragPayload createPayload(List objects, int mouseInfo) {
        // Both fields are cleared when each drag starts, so values from an earlier drag don't
        // carry over.
        targetName = null;
        message = null;

        // A selection of anything but exactly one object gives an empty payload, which means
        // nothing is dragged.
        if (objects.size() != 1)
            return DragPayload.EMPTY;

        final CommitNode2 sourceCommit = toCommit(objects.get(0));
        if (sourceCommit == null)
            return DragPayload.EMPTY;

        // A commit with a label is not dragged; its label is kept as targetName instead.
        final String label = sourceCommit.getLabel();
        if (label != null) {
            targetName = label;
            return DragPayload.EMPTY;
        }

        return DragPayload.of(objects);
    }

    @Nullable
    @Override
    public TransferHandler getTransferHandler() {
        return null;
    }

    @Override
    public boolean canDropOn(@NotNull List source, int mouseInfo) {
        final AttributeResult result = resolveMoveCommits(source, mouseInfo);
        // The third element is the drop message, and the first is the target commit, which is null
        // when the drop is not allowed.
        message = (String) result.getThird();
        return result.getFirst() != null;
    }

    @Override
    public void dropOn(@NotNull List source, int mouseInfo) {
        // The single-object and commit checks from createPayload are repeated on the dropped list.
        if (source.size() != 1)
            return;

        final CommitNode2 sourceCommit = toCommit(source.get(0));
        if (sourceCommit == null)
            return;

        final AttributeResult result = resolveMoveCommits(source, mouseInfo);
        final CommitNode2 to = (CommitNode2) result.getFirst();
        if (to == null)
            return;

        // The second element says whether the commit goes after the target; it is unboxed here, so
        // a null would throw.
        final boolean after = (Boolean) result.getSecond();

        // The fourth argument is false here and true in dropAt, which is the only difference
        // between the two handleChange calls apart from the placement and the title.
        view.handleChange(sourceCommit, to, after, false, new BaseOutputSource("Move Commit"));
    }

    @Override
    public boolean canDropAt(@NotNull List source, int mouseInfo, int x) {
        // Squash drops are refused outside the detailed view.
        if (!view.isDetailed())
            return false;

        final BlockSplit result = resolveMoveAndSquash(source, mouseInfo);
        final CommitNode2 sourceCommit = (CommitNode2) result.getFirst();
        // Here the message is the second element, unlike canDropOn, where it is the third.
        message = (String) result.getSecond();
        return sourceCommit != null;
    }

    @Override
    public void dropAt(@NotNull List objects, int mouseInfo, int x) {
        if (objects.size() != 1)
            return;

        final CommitNode2 sourceCommit = toCommit(objects.get(0));
        if (sourceCommit == null)
            return;

        final BlockSplit squashTarget = resolveMoveAndSquash(objects, mouseInfo);
        final CommitNode2 to = (CommitNode2) squashTarget.getFirst();
        if (to == null)
            return;

        // Move-and-squash always passes true for placing the commit after the target.
        view.handleChange(sourceCommit, to, true, true, new BaseOutputSource("Move and Squash Commit"));
    }

    @Nullable
    public String getTargetName() {
        return targetName;
    }

    @Nullable
    public String getDropMessage() {
        return message;
    }

    @NotNull
    private AttributeResult resolveMoveCommits(@NotNull List objects, int mouseInfo) {
        final GraphPanel treeViewer = view.getView();

        final CommitNode2 target = (CommitNode2) treeViewer.getItem(mouseInfo);

        final AttributeResult result = CommitSelections.resolveSelection(objects, target, new CommitNodeListModel(treeViewer));
        return result;
    }

    @NotNull
    private BlockSplit resolveMoveAndSquash(@NotNull List objects, int mouseInfo) {
        final GraphPanel treeViewer = view.getView();

        final CommitNode2 target = (CommitNode2) treeViewer.getItem(mouseInfo);

        final BlockSplit result = CommitSelections.resolveFixupTarget(objects, target, new CommitNodeListModel(treeViewer));
        return result;
    }

    @Nullable
    static CommitNode2 toCommit(Object object) {
        // Table entries wrapped in a Renderer are unwrapped to their data first; anything that is
        // not a CommitNode2 gives null.
        if (object instanceof Renderer) {
            final Renderer holder = (Renderer) object;
            object = holder.getData();
        }

        return object instanceof CommitNode2 ? (CommitNode2) object : null;
    }
}
