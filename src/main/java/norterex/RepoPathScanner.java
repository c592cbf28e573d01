/*
 * Turns changed paths inside one model into refresh requests. Ordinary work-tree changes are
 * passed on, widened for .gitignore and SVN external-module files. Changes inside a .git admin
 * directory are sorted into flags raised through enableMain and enableLog, or mapped back to the
 * work tree they belong to. scan and scanWithResult each build a fresh scanner, feed it the
 * filters and build the change set, and scanWithResult also returns the visited directories.
 * scanDirectory and applyTo instead signal a whole admin directory to the file monitors.
 */
package norterex;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class RepoPathScanner extends ScanFilterCollector {
    private static final Logger2 log = LoggerFactory.getLogger("norterex.root");
    /**
     * These paths are relative to an admin directory; apply compares them with the changed path
     * after making it relative to that directory.
     */
    private static final UnixPath indexPath = UnixPath.fromString("index");
    private static final UnixPath headPath = UnixPath.fromString("HEAD");
    private static final UnixPath logsHeadPath = UnixPath.fromString("logs/HEAD");
    private static final UnixPath modulesPath = UnixPath.fromString("modules");
    private static final UnixPath excludePath = UnixPath.fromString("info/exclude");
    private static final UnixPath configPath = UnixPath.fromString("config");
    private static final UnixPath norteRexConfigPath = UnixPath.fromString("norterex.config");
    private static final UnixPath refsPath = UnixPath.fromString("refs");
    private static final UnixPath packedRefsPath = UnixPath.fromString("packed-refs");
    private static final UnixPath mergeHeadPath = UnixPath.fromString("MERGE_HEAD");
    private static final UnixPath cherryPickHeadPath = UnixPath.fromString("CHERRY_PICK_HEAD");
    private static final UnixPath revertHeadPath = UnixPath.fromString("REVERT_HEAD");
    private static final UnixPath rebaseApplyPath = UnixPath.fromString("rebase-apply");
    private static final UnixPath rebaseMergePath = UnixPath.fromString("rebase-merge");
    private static final UnixPath bisectLogPath = UnixPath.fromString("BISECT_LOG");
    /**
     * A work-tree file name, used by resolveModuleLink rather than below the admin directory.
     */
    private static final UnixPath gitSvnModulesPath = UnixPath.fromString(".gitsvnextmodules");
    /**
     * Changes under this admin subtree are dropped without any refresh.
     */
    private static final UnixPath svnGitPath = UnixPath.fromString("svn/.svngit");
    private final PathLocator locator;
    /**
     * When false, a change in the admin directory of any work tree other than the model root is
     * not reported.
     */
    private final boolean reportAll;

    /**
     * Reports the whole admin directory of the work tree as changed, so the file monitors rescan
     * the repository metadata on their next refresh. A directory without an admin directory is
     * left alone.
     */
    public static void scanDirectory(@NotNull File workTree) {
        File adminDir = GitRepositoryHandle.findAdminDir(workTree);
        if (adminDir != null) {
            FileMonitorController.fileChanged(adminDir, DepthLevel.INFINITY);
        }
    }

    @NotNull
    public static ChangeSet2 scan(Collection<? extends ScanFilter> paths, PathLocator locator) {
        RepoPathScanner scanner = new RepoPathScanner(locator, false);
        scanner.addAll(paths);
        return scanner.build();
    }

    @NotNull
    public static BlockSplit scanWithResult(Collection<? extends ScanFilter> paths, PathLocator locator, boolean reportAll) {
        RepoPathScanner scanner = new RepoPathScanner(locator, reportAll);
        scanner.addAll(paths);
        return new BlockSplit(scanner.build(), scanner.visited);
    }

    public static void applyTo(@NotNull File repoRoot, FileMonitorController... controllers) {
        // Unlike scanDirectory, this does not look the admin directory up; it signals the default
        // admin directory name under repoRoot to the given controllers.
        FileMonitorController.fileChanged(new File(repoRoot, GitRepositoryHandle.GIT_DIR_NAME.withoutLeadingSlash()), DepthLevel.INFINITY, controllers);
    }

    private RepoPathScanner(PathLocator locator, boolean reportAll) {
        this.locator = locator;
        this.reportAll = reportAll;
    }

    /**
     * Filled by apply with the model root or the work trees touched, and returned by
     * scanWithResult; both collections live only as long as one scanner.
     */
    private final Set<File> visited = new HashSet();
    private final Map<File, File> fileCache = new HashMap();

    @Override // norterex.ScanFilterCollector
    protected void apply(UnixPath path, DepthLevel level) {
        if (log.isDebugEnabled()) {
            log.debug("Checking path " + path);
        }
        File working = this.locator.resolvePath(path);
        // A path with no resolvable work tree falls back to rescanning the whole model.
        if (working == null) {
            add(UnixPath.ROOT, DepthLevel.INFINITY);
            return;
        }
        if (!this.fileCache.containsKey(working)) {
            this.fileCache.put(working, this.locator.resolveAdmin(working));
        }
        File admin = this.locator.resolveAdmin(working);
        File root = this.locator.getModelRoot();
        // In a non-bare model, a path with no .git name component is a work-tree change. Example:
        // src/Main.java is added at its own depth, while src/.git/config goes to the admin
        // handling below.
        if (!this.locator.isBare() && !path.getName().equals(GitRepositoryHandle.GIT_DIR_NAME.getName()) && !path.getPath().contains("/" + GitRepositoryHandle.GIT_DIR_NAME.getName() + "/")) {
            // A full-depth change of the root rescans everything and raises both flags.
            if (path.isRoot() && level == DepthLevel.INFINITY) {
                add(UnixPath.ROOT, DepthLevel.INFINITY);
                enableMain();
                enableLog();
            } else {
                UnixPath moduleLink = resolveModuleLink(path, this.locator);
                if (moduleLink != null) {
                    add(moduleLink, DepthLevel.INFINITY);
                } else if (path.getName().equals(".gitignore")) {
                    // Example: src/.gitignore adds src at INFINITY, since ignore rules affect the
                    // whole directory.
                    add(path.requireParent(), DepthLevel.INFINITY);
                } else {
                    add(path, level);
                }
            }
            this.visited.add(root);
            return;
        }
        this.visited.add(working);
        UnixPath worktreeRepoPath = null;
        try {
            worktreeRepoPath = PathUtils2.relativeCanonical(root, working);
        } catch (IOException e2) {
            log.error(e2.getMessage(), e2);
            // An IOException while canonicalizing falls back to a full rescan.
            add(UnixPath.ROOT, DepthLevel.INFINITY);
            return;
        }
        if (worktreeRepoPath == null) {
            // A work tree outside the model is logged and ignored.
            log.warn("Working tree " + working + " not located in model " + root);
            return;
        }
        if (admin == null) {
            // Without an admin directory the whole work tree is rescanned.
            add(worktreeRepoPath, DepthLevel.INFINITY);
            return;
        }
        UnixPath adminPath = PathUtils2.relativize(root, admin);
        if (adminPath == null) {
            log.warn("Admin directory " + admin + " not located in " + working);
            // An admin directory outside the model only marks the work tree itself, at EMPTY
            // depth.
            add(worktreeRepoPath, DepthLevel.EMPTY);
            return;
        }
        UnixPath changedRelative = path.relativeTo(adminPath);
        if (changedRelative == null) {
            // The path is not under the resolved admin directory. The work tree's own .git entry
            // is ignored; otherwise the parent of an ancestor named .git is rescanned, so
            // lib/.git/hooks becomes lib at INFINITY.
            UnixPath current = path.relativeTo(worktreeRepoPath);
            if (current != null && current.equals(GitRepositoryHandle.GIT_DIR_NAME)) {
                return;
            }
            for (UnixPath ancestor : PathUtils2.ancestors(path)) {
                if (ancestor.getName().equals(GitRepositoryHandle.GIT_DIR_NAME.getName())) {
                    add(ancestor.requireParent(), DepthLevel.INFINITY);
                    return;
                }
            }
            log.warn("Admin path " + path + " not located below " + adminPath);
            return;
        }
        if (svnGitPath.isSameOrAncestorOf(changedRelative)) {
            return;
        }
        boolean isMainChange = false;
        boolean isLogChange = false;
        // Individual admin files, or any EMPTY-depth change, are classified one by one; a deeper
        // change of the admin root itself raises both flags.
        if (level == DepthLevel.EMPTY || !changedRelative.isRoot()) {
            if (changedRelative.equals(indexPath)) {
                isMainChange = true;
            } else if (!changedRelative.equals(headPath) && !changedRelative.equals(logsHeadPath)) {
                if (changedRelative.equals(configPath) || changedRelative.equals(norteRexConfigPath)) {
                    isMainChange = true;
                    isLogChange = true;
                } else if (changedRelative.equals(packedRefsPath)) {
                    isLogChange = true;
                } else if (ScanFilter.impliesWithFlag(changedRelative, level, refsPath, false) || ScanFilter.impliesWithFlag(refsPath, DepthLevel.INFINITY, changedRelative, false)) {
                    isLogChange = true;
                } else if (changedRelative.equals(mergeHeadPath) || changedRelative.equals(cherryPickHeadPath) || changedRelative.equals(revertHeadPath) || changedRelative.equals(bisectLogPath) || rebaseMergePath.isSameOrAncestorOf(changedRelative) || rebaseApplyPath.isSameOrAncestorOf(changedRelative)) {
                    isLogChange = true;
                } else if (changedRelative.equals(excludePath)) {
                    // info/exclude changes ignore rules for the whole model, so a full rescan
                    // entry is added.
                    addEntry(new ScanFilter(UnixPath.ROOT, DepthLevel.INFINITY));
                }
            } else {
                isMainChange = true;
                isLogChange = true;
            }
        } else {
            isMainChange = true;
            isLogChange = true;
        }
        if (isMainChange || isLogChange) {
            handleChange(isMainChange, isLogChange, worktreeRepoPath);
        }
        if (modulesPath.isSameOrAncestorOf(changedRelative)) {
            Checks.check();
            // logs/HEAD is tested before HEAD because a logs/HEAD path also ends with HEAD.
            // Example: modules/lib/logs/HEAD drops two parents to modules/lib and then the modules
            // prefix, giving lib at EMPTY depth.
            if (changedRelative.getPath().endsWith(logsHeadPath.withoutLeadingSlash())) {
                UnixPath modulePath = changedRelative.requireParent().requireParent().requireRelativeTo(modulesPath);
                addEntry(new ScanFilter(modulePath, DepthLevel.EMPTY));
            } else if (changedRelative.getPath().endsWith(headPath.getPath())) {
                // Example: modules/lib/HEAD drops one parent and the modules prefix, giving lib.
                UnixPath modulePath2 = changedRelative.requireParent().requireRelativeTo(modulesPath);
                addEntry(new ScanFilter(modulePath2, DepthLevel.EMPTY));
            }
        }
    }

    private void handleChange(boolean mainChange, boolean logChange, @NotNull UnixPath worktree) {
        // Only the model's own admin directory raises flags. Another work tree's change becomes an
        // EMPTY-depth entry for that work tree, and only when reportAll is set.
        if (worktree.isRoot()) {
            if (mainChange) {
                enableMain();
            }
            if (logChange) {
                enableLog();
                return;
            }
            return;
        }
        if (!this.reportAll) {
            return;
        }
        add(worktree, DepthLevel.EMPTY);
    }

    @Nullable
    private static UnixPath resolveModuleLink(UnixPath worktreeRepoPath, PathLocator locator) {
        // Only a .gitsvnextmodules file directly in its work-tree root maps to that work tree; the
        // same name deeper inside gives null. Example: sub/.gitsvnextmodules with a work tree at
        // sub returns sub.
        if (!worktreeRepoPath.getName().equals(".gitsvnextmodules")) {
            return null;
        }
        File worktree = locator.resolvePath(worktreeRepoPath);
        if (worktree == null) {
            return null;
        }
        UnixPath modelRelative = PathUtils2.relativize(locator.getModelRoot(), worktree);
        if (modelRelative == null) {
            return null;
        }
        UnixPath adminChild = worktreeRepoPath.relativeTo(modelRelative);
        if (adminChild != null && adminChild.equals(gitSvnModulesPath)) {
            return modelRelative;
        }
        return null;
    }
}
