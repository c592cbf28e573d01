/*
 * An action that opens the log for one selected item: a directory change, a file row or a
 * repository node. isApplicableTo decides availability and may rename the action while doing so.
 * performOn picks the item in the same priority order and hands it to the navigator. A title or
 * subtitle given to the constructor stays fixed, because the overridden setters ignore outside
 * calls once that field is set. createLog adds a menu holding the repository log action, and
 * createLogSelection builds a selection-only variant whose name follows the selection.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class LogViewer
        extends MercurialActionBase {

    /**
     * All file statuses except untracked and ignored; a single directory item must fall within
     * this set.
     */
    private static final Set refFilters = FileStatus.without(FileStatus.ALL, FileStatus.UNTRACKED, FileStatus.IGNORED);
    /**
     * A single file row must have at least one of these statuses.
     */
    public static final Set fileFilters = StatusType.setOf(StatusType.MODIFIED, StatusType.MERGED, StatusType.REMOVED, StatusType.UNCHANGED);
    private final String title;
    private final String subtitle;
    private final boolean selectionOnly;
    private final boolean autoTitle;
    private final ContextVisitor navigator;
    private final MercurialViewContext settings;
    private final MenuFiller listener;

    public static LogViewer createLog(@NotNull HgRepositorySelection selection, @NotNull ContextVisitor navigator_, @NotNull MercurialViewContext settings) {
        assert selection != null;
        assert navigator_ != null;
        assert settings != null;

        final UiAction repositoryAction = HgLogAction.createForRepository(selection, navigator_, settings);
        // getDetails returns this filler, which adds the repository action to a menu.
        final MenuFiller menuFiller = menu -> menu.add(repositoryAction);
        return new LogViewer(null, "Log", false, false, menuFiller, selection, navigator_, settings);
    }

    @NotNull
    public static UiAction createLogSelection(@NotNull HgRepositorySelection selection, @NotNull ContextVisitor navigator_, @NotNull MercurialViewContext settings) {
        assert selection != null;
        assert navigator_ != null;
        assert settings != null;

        // The title is fixed, so outside setName calls are ignored, while the null subtitle lets
        // setIconText still change the icon text.
        final LogViewer viewer = new LogViewer("Log Selection", null, true, true, null, selection, navigator_, settings);
        return viewer;
    }

    public LogViewer(@Nullable final String title, @Nullable final String subtitle, final boolean forSelectionOnly, final boolean updateTitle, @Nullable final MenuFiller listener, @NotNull HgRepositorySelection selection, @NotNull ContextVisitor navigator_, @NotNull MercurialViewContext settings) {
        super(selection, settings);
        assert selection != null;
        assert navigator_ != null;
        assert settings != null;

        // A title is required here because isApplicableTo restores it with super.setName on every
        // check.
        if (updateTitle)
            Assertions.check(title != null);

        this.title = title;
        this.subtitle = subtitle;
        this.selectionOnly = forSelectionOnly;
        this.autoTitle = updateTitle;
        this.listener = listener;
        this.navigator = navigator_;
        this.settings = settings;

        // These calls go to super directly, so the overridden setters' null checks do not block
        // them.
        super.setName(title);
        super.setIconText(subtitle);

        register();
    }

    @Override
    public void setName(@Nullable String title2) {
        // The call is ignored when a fixed title exists; super.setName calls inside this class
        // bypass this check.
        if (this.title == null)
            super.setName(title2);
    }

    @Override
    public void setIconText(@Nullable String subtitle2) {
        if (this.subtitle == null)
            super.setIconText(subtitle2);
    }

    @Override
    protected boolean isApplicableTo(@NotNull HgRepositorySelection selection) {
        assert selection != null;

        // Restoring the base title first keeps a path-specific name from an earlier selection from
        // lingering when no branch below renames the action.
        if (this.autoTitle)
            super.setName(this.title);
        final CommitSelection commitSelection = selection.getDirectoryModel();
        if (commitSelection.isSingle()) {
            // A single directory item is rejected when shelved changes exist or when its status
            // falls outside refFilters.
            if (selection.hasShelved() || !commitSelection.isSubsetOf(refFilters))
                return false;

            final LocalChange change = commitSelection.getSingle();
            if (change == null)
                return false;

            if (this.autoTitle) {
                final UnixPath root = change.getStatus().getRepoPath();
                // For example, a change whose path is the repository root disables the action
                // here, before the name is changed.
                if (root.isRoot())
                    return false;
                // For example, a change under src/main gives "Log 'src/main'".
                super.setName("Log '" + root.toRelativeString() + "'");
            }

            return true;
        }

        final Selection fileSelection = selection.getListModel();
        if (fileSelection.isSingle()) {
            if (!fileSelection.hasAnyStatus(fileFilters))
                return false;

            final FileChange fileChange = fileSelection.getSingleItem();
            if (fileChange == null)
                return false;

            // Only the origin path's last name is used, for example "Log 'Foo.java'".
            if (this.autoTitle)
                super.setName("Log '" + fileChange.getOriginPath().getName() + "'");

            return true;
        }

        // The selection-only variant stops here, so only other variants fall back to a repository
        // node.
        if (this.selectionOnly)
            return false;

        return selection.getSingleSelection() != null;
    }

    @Override
    protected boolean computeApplicable(@NotNull HgRepositorySelection selection) {
        assert selection != null;

        final RepoSnapshot snapshot = selection.getBranchModel();
        // Enabled when the snapshot is clean, or when it has bookmarks or branches.
        return !snapshot.isDirty() || snapshot.hasBookmarks() || snapshot.hasBranches();
    }

    @Override
    protected void performOn(@NotNull HgRepositorySelection selection) {
        assert selection != null;

        final LocalChange change = selection.getDirectoryModel().getSingle();
        final Changeset selectedModel = selection.getListModel().getSingleModel();
        final HgRepositoryNode repositoryNode = selection.getSingleSelection();

        // The priority is the same as in isApplicableTo: directory change, then file model, then
        // repository node. checkNotNull fails when none of them is present.
        final Changeset href = change != null ? change.getStatus() : selectedModel != null ? selectedModel : Assertions.checkNotNull(repositoryNode).getTreeNode();
        // The navigator gets OptionalRevision.NONE, so no revision is preset.
        this.navigator.visit(href, OptionalRevision.NONE, this.settings.getSettings(), this.settings.getEdtHolder());
    }

    @Override
    @Nullable
    public MenuFiller getDetails() {
        return this.listener;
    }
}
