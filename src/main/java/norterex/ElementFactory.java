package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds the element a copied file is read from during a fetch: the Git tree of the copy source's
 * directory as fetched at the copy revision, with the svn properties of the target branch and
 * revision laid over it by the providers the fetch settings turn on.
 */
class ElementFactory {
    private final GitSvnRepository repository;
    private final SvnRemote remote;
    private final EditFlag filter;
    private final boolean processIgnores;
    private final boolean processExternals;
    private final boolean processEols;
    private final boolean processOtherProperties;

    ElementFactory(@NotNull GitSvnRepository repository, @NotNull SvnRemote remote, @NotNull EditFlag filter, boolean processIgnores,
                   boolean processExternals, boolean processEols, boolean processOtherProperties) {
        this.repository = repository;
        this.remote = remote;
        this.filter = filter;
        this.processIgnores = processIgnores;
        this.processExternals = processExternals;
        this.processEols = processEols;
        this.processOtherProperties = processOtherProperties;
    }

    /**
     * @param branch           branch the file goes to; null when the target lies outside every
     *                         branch, then the source branch stands in
     * @param revision         revision being fetched
     * @param parentPath       directory of the copy source, relative to the remote
     * @param copyFromRevision revision of the copy source
     * @return the source directory, or an empty one when it was not fetched
     */
    @NotNull
    Element create(@Nullable BranchBinding branch, long revision, @NotNull String parentPath, long copyFromRevision) {
        BranchBinding source = remote.getRemote().getBranchSpec().findFetchBinding(parentPath);
        String prefix = "";
        CommitHash tree = null;
        if (source != null) {
            prefix = source.stripLocalPrefix(parentPath);
            CommitHash commit = remote.getBranch(source.getRemoteRef()).getAt(copyFromRevision);
            if (commit != null) {
                tree = findTree(repository.getTreeId(commit), prefix);
            }
        }
        Element element = tree != null ? new TreePropertyCursor(repository, tree) : TreePropertyCursor.forRepository(repository);
        BranchBinding binding = branch != null ? branch : source;
        PropertiesManager properties = new PropertiesManager(repository, remote, Collections.emptyList(), binding, revision);
        properties.addProvider(new SubmoduleHandler());
        if (GitUtils.supportsExecutable(repository)) {
            properties.addProvider(new ExecutableBitHandler());
        }
        properties.addProvider(new SvnSymlinkHandler(repository, remote, -1, binding, -1));
        if (processIgnores) {
            properties.addProvider(new SvnIgnoreHandler(repository, binding, filter));
        }
        if (processExternals) {
            properties.addProvider(new GitSvnExternalsHandler(repository, remote, binding));
        }
        if (processEols) {
            properties.addProvider(new EolPropertyManager(repository, properties.getPropertyTable(), binding, filter));
        }
        if (processOtherProperties) {
            properties.addProvider(new SvnPropertyHandler(repository, properties.getPropertyTable(), properties.getProviders(), binding, filter));
        }
        if (repository.getTagIndex() != null) {
            properties.addProvider(new ObjectStoreWriter(repository, properties.getPropertyTable(), binding, filter));
        }
        return new PrefixedNode(element, properties, prefix, true);
    }

    /**
     * The tree at path below the given tree, or null when there is none.
     */
    @Nullable
    private CommitHash findTree(@NotNull CommitHash tree, @NotNull String path) {
        for (String segment : (Iterable<String>) PathUtils3.getSegments(path)) {
            TreeNode2 node = new TreeNode2();
            node.readTree(repository, tree, false);
            GitTreeEntry entry = node.findEntry(segment);
            if (entry == null || !entry.getStatus().isTree()) {
                return null;
            }
            tree = entry.getCommit();
        }
        return tree;
    }
}
