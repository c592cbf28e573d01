/*
 * Dialog showing a tree of ignore-status nodes rooted at the given node. createContent builds the
 * tree, reveals the targets of nodes that carry a state, attaches a Copy Path and an optional
 * Reveal context menu, and picks an initial selection. A selection listener shows an error message
 * while nothing is selected. On affirmation the selected node's file is stored; getSelectedFile
 * returns null until then.
 */
package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tree of ignore files. On Edit, the selected node's file is stored and later returned by
 * getSelectedFile().
 */
final class EditIgnoreFileDialog extends ValidatedDialog {
    private final IgnoreStatusText selection;
    final FileRevealer revealSupport;
    private CommitListTree tree;
    private File selectedFile;

    public EditIgnoreFileDialog(@NotNull IgnoreStatusText selection, @Nullable UnixPath ignoredItem,
                                FileRevealer revealSupport, @NotNull WindowStateProvider settings,
                                @NotNull DialogParent parent) {

        // The highlighting sentence is added only when ignoredItem is non-null; otherwise the
        // message is the first sentence alone.
        super(268437616, "Edit Git ignore file",
                "Select the Git ignore file to edit. " + (ignoredItem != null ?
                        "Ignore files matching (i.e. ignoring) " +
                                ignoredItem.getName() + " are highlighted." : ""), parent);

        this.selection = selection;
        this.revealSupport = revealSupport;
        setTitle(IgnoreStrings.getEditIgnoreTitle());
        affirmativeAction().setName("Edit");
        setSettings("git.ignore.reveal", 600, 400, settings);
    }

    @Override
    protected void onAffirmation() {
        // With nothing selected the method returns before super.onAffirmation, so selectedFile
        // keeps its previous value.
        IgnoreStatusText item = (IgnoreStatusText) tree.getSingleSelection();
        if (item == null)
            return;

        // Set before the super call, so the file is already stored when the affirmation is carried
        // out.
        selectedFile = item.getFile();
        super.onAffirmation();
    }

    @Override
    protected void populate(@NotNull ButtonBar bar) {
        Button affirm = bar.addButton(affirmativeAction(), ButtonRole.AFFIRMATION);
        bar.addButton(cancelAction(), ButtonRole.CANCEL);
        setDefaultButton(affirm);
    }

    @Override
    @NotNull
    protected Control createContent(@NotNull Composite container) {
        Composite settings = WidgetFactory.createOutlinedComposite(container);
        Drawable icon = Icons.getFileType().getTile(0, IconIds.iconIdB);
        tree = CommitListTree.create(settings, true, new Point(200, 200),
                new IgnoreFileContentProvider(this, icon));
        tree.setRoot(this.selection);

        // Expand every node that has a state so its target becomes visible
        List<IgnoreStatusText> nodesWithSelection = this.collectNodes(selection, new ArrayList<>());
        // Only nodes whose target is non-null are revealed; a stateful node without a target still
        // counts for the initial selection below.
        for (IgnoreStatusText item : nodesWithSelection) {
            IgnoreStatusText target = item.getTarget();
            if (target != null) {
                tree.revealNode(target);
            }
        }

        // Runs on each selection change: a null selection sets the prompt, any selection clears
        // the error with null.
        tree.addSelectionListener((SelectionListener3) () -> {
            setErrorMessage(tree.getSingleSelection() == null ? "Please select a Git ignore file." : null);
        });

        ItemSelectionModel selectionSupport = new ItemSelectionModel(tree);
        CopyAbsolutePathAction copyHandler = new CopyAbsolutePathAction(this, "Copy Path",
                selectionSupport, settings);

        // Reveal is created only when the FileRevealer supports it; otherwise null reaches
        // EditIgnoreActionGroup, which then skips it.
        RevealIgnoreFileAction revealHandler = revealSupport.isSupported() ?
                new RevealIgnoreFileAction(this, "Reveal",
                        selectionSupport) : null;

        tree.setContextMenu(new EditIgnoreActionGroup(this, revealHandler, copyHandler));
        // Initial selection: the first stateful node in depth-first pre-order, else the first
        // LOCAL-scoped node, else the root. Example: a root without state whose second child has a
        // state selects that child.
        if (nodesWithSelection.size() >= 1) {
            tree.setSelectedNode(nodesWithSelection.get(0));
        } else {
            IgnoreStatusText localTarget = this.findLocalNode(selection);
            if (localTarget != null) {
                tree.setSelectedNode(localTarget);
            } else {
                tree.setSelectedNode(selection);
            }
        }

        GridLayoutHelper layout = GridLayoutHelper.createGrid(settings);
        layout.addColumnGrow();
        layout.addRowScaled();
        layout.place(tree.getControl(), 0, 0);
        return settings;
    }

    @NotNull
    public File getSelectedFile() {
        return selectedFile;
    }

    /**
     * Depth-first pre-order search: a node is checked before its children, and the first node
     * whose source is RuleScope.LOCAL is returned, or null if there is none.
     */
    private IgnoreStatusText findLocalNode(@NotNull IgnoreStatusText start) {
        if (start.getSource() == RuleScope.LOCAL) {
            return start;
        }

        List<IgnoreStatusText> children = start.getChildren();
        for (IgnoreStatusText item : children) {
            IgnoreStatusText found = this.findLocalNode(item);
            if (found != null) {
                return found;
            }
        }

        return null;
    }

    /**
     * Depth-first pre-order walk that adds each node with a non-null state to result, parents
     * before children, and returns the same list it was given.
     */
    @NotNull
    private List collectNodes(@NotNull IgnoreStatusText start, @NotNull List result) {
        if (start.getState() != null) {
            result.add(start);
        }

        List<IgnoreStatusText> children = start.getChildren();
        for (IgnoreStatusText item : children) {
            this.collectNodes(item, result);
        }

        return result;
    }
}
