/*
 * Project action that runs a configured external tool on whatever the repository node has
 * selected. Construction builds a ToolInvocation with a ResourceResolver over this task, takes the
 * action's name and keystroke from the config, then registers the action. isApplicableTo calls
 * execute, which picks one selection kind in priority order, initializes the engine with it and
 * returns whether the engine is valid. performOn then only runs the engine, so it relies on an
 * applicability check having initialized it first.
 */
package norterex;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

final class SessionTask extends ProjectActionBase {
    private final ToolInvocation engine;

    /**
     * Factory for the private constructor, which also registers the new action.
     */
    public static ProjectActionBase create(@NotNull EditorSetting config,
        @NotNull ViewActionContext context,
        @NotNull RemoteCatalog remotes, @NotNull RepositoryNode node)
    {
        return new SessionTask(config, context, remotes, node);
    }

    private SessionTask(@NotNull EditorSetting config,
        ViewActionContext context,
        RemoteCatalog remotes, @NotNull RepositoryNode node)
    {
        super(node);
        ResourceResolver resolver = new ResourceResolver(this);
        this.engine = ToolInvocation.create(config,
            context.getTaskQueue(), remotes, resolver, context.getDialogParent());
        // The configured name may contain variables, so it is resolved through the engine, which
        // has to be created first.
        setName(engine.resolveVariables(config.getName()));
        setKeystroke(config.getKeystroke());
        register();
    }

    protected boolean execute(@NotNull RepositoryNode treeNode) {
        SelectionState receivedState = treeNode.getStatus();
        FileSelection receivedSelection = treeNode.getSelection();
        RevisionSelection revisionSelection = treeNode.getRepositorySelection();
        GitRepoSnapshot repoKey = treeNode.getHead();
        // With no head there is no base directory, and the origin URL lookup is still called with
        // the null head.
        File baseDir = repoKey != null ? repoKey.getDirectory() : null;
        String originUrl = RepositoryTask.findOriginUrl(repoKey);

        RepoItem href = receivedState.getItem();
        Collection changes = receivedSelection.getItems();
        // Only the first matching branch initializes the engine; if none matches, initialize is
        // not called and the result rests on isValid alone.
        if (treeNode.isCommitSelection()) {
            RepoProvider b;
            // A commit selection prefers the status item and otherwise uses the node's file-backed
            // object when it is a RepoProvider, else null.
            if (href != null) {
                b = href;
            } else {
                FileBacked receivedObject = treeNode.getFileBacked();
                b = (receivedObject instanceof RepoProvider) ?
                    (RepoProvider) receivedObject : null;
            }
            engine.initialize(b, revisionSelection.first(), Collections.emptyList(),
                null, null, baseDir, originUrl);
        } else if (treeNode.isBranchesFocused()) {
            List items = treeNode.getBranchSelection().getBranches();
            // One or two selected branches fill first and last. With two, first is items[0] and
            // last is items[1]; with one, last is null; with zero or three or more, both are null.
            int count = items.size();
            BranchName first = count == 1 || count == 2 ?
                ((RefItem) items.get(0)).getBranch() : null;
            BranchName last = count == 2 ?
                ((RefItem) items.get(1)).getBranch() : null;
            engine.initialize(null, null, Collections.emptyList(), first, last,
                baseDir, originUrl);
        } else if (!treeNode.getCommits(false).isEmpty()) {
            // Deduplicated key sets follow the same rule of one or two; the selection's order (the
            // upper row first) decides which one counts as first.
            List values = treeNode.getCommitRows(false, false, true);
            Set keys = collectKeySets(values);

            // Each list's first element is the row's first branch, or its LabeledValue when the
            // row has no refs; either is cast to Titled.
            int count = keys.size();
            Iterator it = keys.iterator();
            Titled first = count == 1 || count == 2 ?
                (Titled) ((List) it.next()).get(0) : null;
            Titled last = count == 2 ?
                (Titled) ((List) it.next()).get(0) : null;
            engine.initialize(null, null, Collections.emptyList(), first, last,
                baseDir, originUrl);
        } else if (changes.size() > 0) {
            engine.initialize(null, null, changes, null, null, baseDir, originUrl);
        } else if (treeNode.isFilesFocused()) {
            engine.initialize(null, null, treeNode.getEntries(), null, null, baseDir, originUrl);
        }
        return engine.isValid();
    }

    protected void finishAction(@NotNull RepositoryNode treeNode) {
        engine.run();
    }

    /**
     * Builds one list per row that has a text source: its branches followed by a LabeledValue of
     * the source, in the order of the rows. Rows without a source are skipped, and equal lists are
     * merged.
     */
    @NotNull
    public static Set collectKeySets(List values) {
        // Insertion order matters because execute reads the first two sets as first and last;
        // duplicates are found through List.equals, element by element.
        Set keys = new LinkedHashSet();
        for(Object val : values) {
            LogCommitRow row = (LogCommitRow) val;
            TextSource2 source = row.getCommit();
            if (source == null) {
                continue;
            }
            List k = new ArrayList();
            for(Object r : row.getRefs()) {
                BranchListItem item = (BranchListItem) r;
                k.add(item.getBranch());
            }
            // The source goes last, so a row with no refs yields a one-element list holding only
            // its LabeledValue.
            k.add(new LabeledValue(source));
            keys.add(k);
        }
        return keys;
    }

    @Override
    protected boolean isApplicableTo(@NotNull Object treeNode) {
        // This check initializes the engine as a side effect, and performOn later runs that
        // engine.
        return execute((RepositoryNode) treeNode);
    }

    @Override
    protected void performOn(@NotNull Object treeNode) {
        finishAction((RepositoryNode) treeNode);
    }
}
