/*
 * Coordinates a list of property handlers during a tree walk and keeps the per-directory
 * .gitattributes entry and the root .gitsvnattributes entry in step with them. Most per-entry
 * calls are forwarded to every registered handler, some in registration order and some in reverse.
 * An attribute file read from the walked Element is pushed into the shared TreeEntryList registry,
 * and the entry in the element is then replaced with NULL_NODE. storeProperties later turns the
 * registry section back into a commit hash and pops it from the registry. The root
 * .gitsvnattributes content is held in the props table between loading and saving.
 */
package norterex;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.tmatesoft.svn.core.SVNException;
import org.tmatesoft.svn.core.SVNPropertyValue;

/**
 * Dispatches property handling to the registered handlers and maintains the
 * .gitattributes and .gitsvnattributes entries of the walked trees.
 */
public class PropertiesManager {

    /**
     * Names filled in by the static block below; isNotWcProperty returns false only for these six.
     */
    private static final Collection wcProperties = new LinkedList();

    /**
     * Handlers kept in registration order; every element is cast to EolPropertyHandler, and
     * entries arrive only through addProvider.
     */
    private final List providers;

    /**
     * Stack of attribute files shared with AttributeRegistryAware handlers; loadAttributes and
     * collectAttributeRules add to it, while saveAttributes and finishDirectory call
     * removeLastIfNamed with the directory path.
     */
    private final TreeEntryList registry;
    final BranchBinding root;
    private final long revision;
    private final Collection entryPaths;
    private final GitSvnRepository repository;
    /**
     * Property table for the root .gitsvnattributes tree, filled by loadSvnAttributes and written
     * back by saveSvnAttributes.
     */
    private final TreeNode2 props;
    /**
     * Passed to each PropertyRuleSource when root rules are collected; starts as
     * PropertyRuleSet.EMPTY until setSettings is called.
     */
    private PropertyRuleSet settings;
    private boolean enabled;
    /**
     * Built from the remote's skip, include and exclude paths in repository metadata;
     * TreeFileNameCollector reads it together with root to drop ignored files.
     */
    final EditFlag ignoreMatcher;
    /**
     * Supplies the instance returned by recreate; null until setFactory is called.
     */
    private TreeSource factory;

    static {
        wcProperties.add("svn:wc:ra_dav:version-url");
        wcProperties.add("svn:entry:committed-rev");
        wcProperties.add("svn:entry:last-author");
        wcProperties.add("svn:entry:uuid");
        wcProperties.add("svn:entry:committed-date");
        wcProperties.add("svnkit:entry:sha1-checksum");
    }

    /**
     * Linear search over the six listed names; any other name gives true.
     */
    public static boolean isNotWcProperty(String name) {
        return !wcProperties.contains(name);
    }

    @NotNull
    public static InitParameters copyPropertySpec(@NotNull InitParameters params) {
        // Every flag and the threshold are copied from params except the third constructor
        // argument, which is forced to false.
        InitParameters copy = new InitParameters(
                params.isProcessExternals(),
                params.isProcessIgnores(),
                false,
                params.isProcessTags(),
                params.isProcessOtherProperties(),
                params.getGitSvnAttributesThreshold());
        return copy;
    }

    public static boolean isSpecialProperty(@NotNull InitParameters params) {
        return params.isProcessEols() || params.isProcessIgnores() || params.isProcessOtherProperties();
    }

    public static boolean isTextProperty(@NotNull InitParameters params) {
        return params.isProcessEols() || params.isProcessOtherProperties();
    }

    /**
     * Any name counts as managed once other properties are processed; otherwise eol-style and
     * mime-type need the eol flag, svn:ignore needs the ignore flag and svn:externals needs the
     * externals flag.
     */
    public static boolean isManagedProperty(@NotNull String name, @NotNull InitParameters params) {
        if (params.isProcessEols() && ("svn:eol-style".equals(name) || "svn:mime-type".equals(name))) {
            return true;
        }
        if (params.isProcessIgnores() && "svn:ignore".equals(name)) {
            return true;
        }
        if (params.isProcessExternals() && "svn:externals".equals(name)) {
            return true;
        }
        if (params.isProcessOtherProperties()) {
            return true;
        }
        // these two are managed regardless of the parameters
        if ("svn:special".equals(name)) {
            return true;
        }
        if ("svn:executable".equals(name)) {
            return true;
        }
        return false;
    }

    public PropertiesManager(GitSvnRepository repository,
                             SvnRemote remote, Collection entryPaths, BranchBinding root, long revision) {
        this.repository = repository;
        props = new TreeNode2();
        this.root = root;
        this.revision = revision;
        this.entryPaths = entryPaths;
        providers = new ArrayList();
        registry = new TreeEntryList();
        settings = PropertyRuleSet.EMPTY;
        ignoreMatcher = EditFlag.create(repository.getMetadata().getSkipPaths(remote.getRemoteId()),
                repository.getMetadata().getIncludePaths(remote.getRemoteId()),
                repository.getMetadata().getExcludePaths(remote.getRemoteId()));
        factory = null;
    }

    @NotNull
    public TreeNode2 getPropertyTable() {
        return props;
    }

    public void setSettings(@NotNull PropertyRuleSet settings) {
        this.settings = settings;
    }

    /**
     * Stores the flag and pushes the same value into every handler registered so far; handlers
     * added afterwards do not receive it here.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        for (Object provider1 : providers) {
            ((EolPropertyHandler) provider1).setEnabled(enabled);
        }
    }

    public void setFactory(TreeSource factory) {
        this.factory = factory;
    }

    /**
     * Iterates from last to first, so earlier handlers overwrite later ones: if handlers 0 and 1
     * both return key k, handler 1's value is put first and then replaced by handler 0's.
     */
    public Map collectProperties(Element ls, String path) {
        Map map = new HashMap();
        for (int i = providers.size() - 1; i >= 0; i--) {
            map.putAll(((EolPropertyHandler) providers.get(i)).getProperties(ls, path));
        }
        return map;
    }

    /**
     * Non-null providers are gathered from last-registered to first, so the list is in reverse
     * registration order.
     */
    public List collectPropertyBlocks(@NotNull Element ls, @NotNull String path) {
        List list = new ArrayList();
        for (int i = providers.size() - 1; i >= 0; i--) {
            PropertiesProvider source = ((EolPropertyHandler) providers.get(i)).getPropertiesProvider(ls, path);
            if (source != null) {
                list.add(source);
            }
        }
        return list;
    }

    /**
     * The first loop applies null for a name missing from the new map, skips an equal value and
     * applies a differing one. The second loop applies every name in the new map, so names present
     * only in the new node also reach the handlers.
     */
    public void diffEntries(Element ls, String path, GitTreeEntry oldNode, GitTreeEntry newNode) {
        Map map = oldNode.getChildren();
        Map map1 = newNode.getChildren();
        for (Object o : map.keySet()) {
            String name = (String) o;
            SVNPropertyValue value = (SVNPropertyValue) map1.get(name);
            if (value == null) {
                applyProperty(ls, path, name, null);
            } else if (value.equals(map.get(name))) {
                continue;
            } else {
                applyProperty(ls, path, name, value);
            }
        }
        for (Object o : map1.keySet()) {
            String name = (String) o;
            applyProperty(ls, path, name, (SVNPropertyValue) map1.get(name));
        }
    }

    /**
     * Only the first handler whose isEolProperty accepts the name receives the value; a name that
     * no handler accepts is dropped without error.
     */
    public void applyProperty(Element ls, String path, String name, SVNPropertyValue value) {
        for (Object provider : providers) {
            EolPropertyHandler eolPropertyHandler = (EolPropertyHandler) provider;
            if (eolPropertyHandler.isEolProperty(name)) {
                eolPropertyHandler.setEolProperty(ls, path, name, value);
                break;
            }
        }
    }

    /**
     * Steps run in a fixed order: root rules from the handlers, then this directory's
     * .gitattributes, then .gitsvnattributes, and finally the flag z for every handler.
     */
    public Element applyAttributes(Element ls, String path, boolean z) {
        if (hasAttributeProvider()) {
            // Root rules are collected only for the empty path, and only when its .gitattributes
            // entry reports expanded.
            if (hasGitAttributesFile(ls, path) && path.length() == 0) {
                collectAttributeRules(ls);
            }
            loadAttributes(ls, path);
        }
        if (hasExternals()) {
            loadSvnAttributes(ls, path);
        }
        for (Object provider : providers) {
            ((EolPropertyHandler) provider).setFlag(ls, path, z);
        }
        return ls;
    }

    /**
     * Gates the loading and saving of .gitsvnattributes.
     */
    private boolean hasExternals() {
        for (Object provider : providers) {
            if (provider instanceof SvnPropertyHandler) {
                return true;
            }
        }
        return false;
    }

    /**
     * Gates .gitattributes handling and the registry pop in finishDirectory.
     */
    private boolean hasAttributeProvider() {
        for (Object provider : providers) {
            if (provider instanceof PropertyRuleSource) {
                return true;
            }
        }
        return false;
    }

    /**
     * Points the element at .gitattributes to read the flag, then resets the path to null so later
     * getEntry calls see the walk position again.
     */
    private boolean hasGitAttributesFile(Element ls, String path) {
        ls.setPath(".gitattributes");
        boolean expanded = ls.getEntry().isExpanded();
        ls.setPath(null);
        return expanded;
    }

    /**
     * Handlers that accept the shared registry are given it at registration.
     */
    public void addProvider(EolPropertyHandler provider) {
        providers.add(provider);
        if (provider instanceof AttributeRegistryAware) {
            ((AttributeRegistryAware) provider).setAttributeStore(registry);
        }
    }

    public List getProviders() {
        return Collections.unmodifiableList(providers);
    }

    /**
     * Both arguments are ignored; the collection given to the constructor is returned as is.
     */
    public Collection getEntryPaths(Element ls, String path) {
        return entryPaths;
    }


    public void refreshProperties(Element ls, String path) {
        for (Object provider : providers) {
            ((EolPropertyHandler) provider).propagateEolChange(ls, path);
        }
    }

    public void clearCache() {
    }

    public void beforeWalk(Element ls, String path) {
        for (Object provider : providers) {
            ((EolPropertyHandler) provider).clearEolProperties(ls, path);
        }
    }

    public void storeProperties(Element ls, String path) {
        for (Object provider : providers) {
            ((EolPropertyHandler) provider).refreshEolState(ls, path);
        }
        if (hasAttributeProvider()) {
            saveAttributes(ls, path);
        }
        if (hasExternals()) {
            saveSvnAttributes(ls, path);
        }
    }

    /**
     * Each handler finishes the directory first; when attribute handlers exist, the registry is
     * then popped for this path.
     */
    public void finishDirectory(Element ls, String path) {
        for (Object provider : providers) {
            ((EolPropertyHandler) provider).initProperties(ls, path);
        }
        if (hasAttributeProvider()) {
            registry.removeLastIfNamed(path);
        }
    }

    public void afterEntry(Element ls, String path) {
        for (Object provider : providers) {
            ((EolPropertyHandler) provider).excludeFromEol(ls, path);
        }
    }

    /**
     * Threads attributes through the handlers from last to first, each receiving the previous
     * result, so the first-registered handler has the final say.
     */
    public Attributes2 applyInheritedProperties(Element ls, String path, Attributes2 attributes) {
        for (int i = providers.size() - 1; i >= 0; i--) {
            attributes = ((EolPropertyHandler) providers.get(i)).resolveEolFlags(ls, path, attributes);
        }
        return attributes;
    }

    @NotNull
    public TreeEntryList getRegistry() {
        return registry;
    }

    /**
     * Fails with GitRuntimeException when no factory was set; otherwise returns whatever the
     * factory's getSource yields.
     */
    public PropertiesManager recreate() {
        if (factory == null) {
            throw new GitRuntimeException("Unable to recreate properties manager: properties manager factory is not specified");
        }
        return factory.getSource();
    }

    /**
     * Builds a file for the empty path from every PropertyRuleSource's rules under the current
     * settings. The file joins the registry only if it has at least one entry, but the full rule
     * list is still matched against every tree file.
     */
    private void collectAttributeRules(Element ls) {
        GitAttributesFile file = new GitAttributesFile("");
        List list = new ArrayList();
        for (Object provider : providers) {
            if (!(provider instanceof PropertyRuleSource)) {
                continue;
            }
            for (Object o : ((PropertyRuleSource) provider).getRules(settings)) {
                IgnoreEntry entry = (IgnoreEntry) o;
                file.addEntry(entry);
                list.add(entry);
            }
        }
        if (file.getEntries().size() > 0) {
            registry.addFile(file);
        }
        propagateAttributes(list, listTreeFiles(ls.getNullElement()));
    }

    /**
     * For each file path only the first matching IgnoreEntry is used, because of the break after
     * it. Each of its tokens whose kind is neither null nor UNSET yields one registry query for
     * that path, with the same option name set to UNSET. Example: a.txt matched by a rule with two
     * such tokens gives two queries for a.txt.
     */
    private void propagateAttributes(List list, List list1) {
        for (Object o : list1) {
            String path = (String) o;
            for (Object o1 : list) {
                IgnoreFileBase entry = (IgnoreFileBase) o1;
                if (entry instanceof IgnoreEntry) {
                    PathPattern2 pattern = ((IgnoreEntry) entry).getPattern();
                    if (pattern != null && pattern.matches(path)) {
                        for (Object o2 : ((IgnoreEntry) entry).getTokens()) {
                            Option option = (Option) o2;
                            AttributeValue kind = option.getKind();
                            if (kind != null && kind != AttributeValue.UNSET) {
                                AttributeFileNode node
                                        = AttributeFileNode.create(path, new Option(option.getName(), AttributeValue.UNSET), false);
                                registry.query(node);
                            }
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Walks the whole tree and collects the names of non-ignored files and symlinks through
     * TreeFileNameCollector.
     */
    private List listTreeFiles(Element ls) {
        try {
            final List collected = new ArrayList();
            TreeMerger merger = new TreeMerger();
            merger.addElement(ls);
            merger.setResolver(DiffFilter.ALL);
            merger.setListener(new TreeFileNameCollector(this, collected));
            try {
                if (false) throw (IOException) null;
                if (false) throw (SVNException) null;
                merger.walk();
            } catch (IOException e) {
                throw GitException.wrap(e);
            } catch (SVNException e) {
                throw GitException.wrap(e);
            }
            return collected;
        } catch (Throwable throwable) {
            throw rethrowUnchecked(throwable);
        }
    }

    /**
     * The registry push happens only when the file has a commit. The entry is replaced with
     * NULL_NODE and the element reopened in every case.
     */
    private void loadAttributes(Element ls, String path) {
        ls.setPath(".gitattributes");
        CommitHash commit = ls.getEntry().getCommit();
        if (commit != null) {
            byte[] bytes = repository.readBlob(commit);
            Diagnostics.getLogger().debug("Attributes loading started properties manager");
            GitAttributesFile file = GitFileParser.parseAttributes(path, bytes, repository.getEolPolicy());
            Diagnostics.getLogger().debug("Attributes loading finished properties manager");
            registry.addFile(file);
        }
        ls.setEntry(GitTreeEntry.NULL_NODE);
        ls.open();
    }

    /**
     * Reads .gitsvnattributes into props only at the root; in every directory the entry is then
     * replaced with NULL_NODE and the element reopened.
     */
    private void loadSvnAttributes(Element ls, String path) {
        if (path.equals("")) {
            ls.setPath(".gitsvnattributes");
            CommitHash commit = ls.getEntry().getCommit();
            if (commit != null) {
                props.readTree(repository, commit, true);
            }
        }
        ls.setPath(".gitsvnattributes");
        ls.setEntry(GitTreeEntry.NULL_NODE);
        ls.open();
    }

    /**
     * When the existing entry is neither expanded nor a non-tree, only a warning is logged, and
     * the registry is still popped on that early return.
     */
    private void saveAttributes(Element ls, String path) {
        ls.setPath(".gitattributes");
        GitTreeEntry node = ls.getEntry();
        if (!node.isExpanded() && !node.getStatus().isNotTree()) {
            ls.setPath(null);
            Diagnostics.getLogger().warn("Can't overwrite not file at "
                    + PathUtils3.joinPaths(path, ".gitattributes"));
            registry.removeLastIfNamed(path);
            return;
        }
        Section section = registry.findFile(path);
        // Only a section named exactly for this directory is written. An empty section deletes the
        // entry; otherwise the commit comes from GitUtils.lookup, and an expanded entry is first
        // replaced by a new Item2 so the commit is set on that node.
        if (section != null && section.getName().equals(path)) {
            if (section.getEntries().size() == 0) {
                ls.setEntry(GitTreeEntry.NULL_NODE);
            } else {
                CommitHash commit = GitUtils.lookup(repository, section, repository.getEolPolicy());
                if (node.isExpanded()) {
                    node = new Item2(".gitattributes", true);
                    ls.setEntry(node);
                }
                node.setCommit(commit);
            }
        }
        registry.removeLastIfNamed(path);
    }

    private void saveSvnAttributes(Element ls, String path) {
        // Only the root gets .gitsvnattributes. When the property table is empty the entry is
        // removed; otherwise it is stored as a tree written from the property table.
        if (path.equals("")) {
            ls.setPath(".gitsvnattributes");
            if (props.isEmpty()) {
                ls.setEntry(GitTreeEntry.NULL_NODE);
            } else {
                GitTreeEntry node = ls.getEntry();
                // An expanded entry is reset through clearState and fetched again before it is
                // marked as a tree.
                if (node.isExpanded()) {
                    ls.clearState();
                    node = ls.getEntry();
                }
                node.setStatus(EntryType.TREE);
                node.setCommit(props.writeTree(repository, true, true));
            }
        }
    }

    /**
     * The unchecked generic cast lets a checked throwable escape without a throws clause. The
     * method never returns normally; its RuntimeException result type only lets callers write
     * throw.
     */
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
