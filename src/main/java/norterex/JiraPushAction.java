/*
 * Repository action that pushes the selected repositories and acts as its own menu filler.
 * Visibility comes from the selected revisions or the status item, while canExecute and
 * resolveSelection apply the same BranchRefChecker test to the selected paths. execute does no
 * pushing itself: it schedules a PushBranchFilter that receives this action, the expanded paths
 * and both contexts. resolveSelection confirms the commits, builds a PushAction wired with a
 * RemoteAddHandler and pushes HEAD of every selected repository in one pushAll call. The static
 * createObjectProgress helper builds the output source for git push progress lines.
 */
package norterex;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public final class JiraPushAction extends RepositoryAction implements MenuFiller {
    private final UiAction resolveMenuItem;
    private final UiAction pushMenuItem;
    private final ViewProvider gitContext;
    private final HostingProviders configStore;
    private final TaskContext executor;
    private final RangeLookup settings;

    /**
     * Watches the two git push progress prefixes; its result handler is built by
     * OutputPatterns.forPush from the pushed message, the suppression store and the final-refresh
     * flag.
     */
    public static BaseOutputSource createObjectProgress(String commit, String pushedMsg, SuppressionStore frame, boolean finalRefresh) {
        final BaseOutputSource title = new BaseOutputSource(commit, "Compressing objects: ", "Writing objects: ");
        title.setResultHandler(OutputPatterns.forPush(pushedMsg, frame, finalRefresh));
        return title;
    }

    /**
     * Every argument is required, and the index in each exception message is the parameter
     * position; context is passed only to RepositoryAction, and this class reads it back as
     * this.context.
     */
    public JiraPushAction(@NotNull UiAction resolveMenuItem, @NotNull UiAction pushMenuItem, @NotNull ViewProvider gitContext, @NotNull HostingProviders configStore, @NotNull ViewActionContext context,
            @NotNull TaskContext executor, @NotNull RangeLookup settings) {
        super(context);
        if (resolveMenuItem == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
        }
        if (pushMenuItem == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "1" }));
        }
        if (gitContext == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "2" }));
        }
        if (configStore == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "3" }));
        }
        if (context == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "4" }));
        }
        if (executor == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "5" }));
        }
        if (settings == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "6" }));
        }
        this.resolveMenuItem = resolveMenuItem;
        this.pushMenuItem = pushMenuItem;
        this.gitContext = gitContext;
        this.configStore = configStore;
        this.executor = executor;
        this.settings = settings;
    }

    @Override
    public boolean canExecute(@NotNull RepoView e) {
        if (e == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
        }
        // Enabled when every selected path passes isAllSafe or none is conflicting;
        // resolveSelection repeats this test and returns false when it fails.
        final BranchRefChecker eligibility = new BranchRefChecker(e.getExpandedPaths());
        return eligibility.isAllSafe() || eligibility.isNoneConflicting();
    }

    @Override
    public void execute(@NotNull RepoView event) {
        if (event == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
        }
        // Nothing is pushed here; the work runs later, when the scheduled filter runs.
        final PushBranchFilter task = new PushBranchFilter(this, event.getExpandedPaths(), this.context, this.gitContext);
        task.schedule();
    }

    @Override
    public boolean isVisible(@NotNull RepoView e) {
        if (e == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
        }
        // Any selected revision makes the action visible; otherwise the status item decides, and a
        // missing item hides it.
        if (e.getRepositorySelection().getRevisions().size() > 0) {
            return true;
        }
        final RepoItem item = e.getStatus().getItem();
        return item != null && item.getPath().getKind().isPushable();
    }

    @Override
    @NotNull
    public MenuFiller createMenu() {
        if (this == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        }
        return this;
    }

    @Override
    public void fillMenu(@NotNull MenuBuilder menu) {
        if (menu == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
        }
        // The resolve item is always added; the push item is added only while its own isVisible
        // reports true, both as non-default entries.
        menu.addNonDefault(this.resolveMenuItem);
        if (this.pushMenuItem.isVisible()) {
            menu.addNonDefault(this.pushMenuItem);
        }
    }

    /**
     * Returns false only when the selection fails the BranchRefChecker test; it returns true
     * otherwise, including when checkAllCommits stops the push and nothing is sent.
     */
    boolean resolveSelection(@NotNull Set selection) {
        if (selection == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", new Object[] { "0" }));
        }
        final BranchRefChecker pe = new BranchRefChecker(selection);
        if (!pe.isAllSafe() && !pe.isNoneConflicting()) {
            return false;
        }
        final DialogParent frame = this.context.getDialogParent();
        if (!RepositoryAction.checkAllCommits(selection, PushTexts.pushActionName(), frame)) {
            return true;
        }
        // A fresh PushAction is built on each call, sharing this action's settings, context and
        // executor with its RemoteAddHandler.
        final PushAction task = new PushAction(this.gitContext.getConfigAccess(), this.gitContext.getEnvironment(), this.settings, this.context, this.executor, new RemoteAddHandler(this.context,
                this.configStore, this.executor, this.settings), this.gitContext.getOwner());
        final HashMap map = new HashMap();
        final Iterator iterator = selection.iterator();
        while (iterator.hasNext()) {
            // Each element must be a GitRepoSnapshot, or the cast throws; each one maps to a
            // one-entry branch list holding head plus a tree context from gitContext, so two
            // selected repositories give a two-entry map pushed in a single call.
            final GitRepoSnapshot next = (GitRepoSnapshot)iterator.next();
            map.put(next, new BlockSplit(Collections.singletonList(BranchName.head), this.gitContext.createTreeContext(next)));
        }
        task.pushAll(map);
        return true;
    }
}
