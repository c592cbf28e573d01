/*
 * Bridges Subversion properties and Git attribute rules, storing each property as an attribute on
 * a path and rebuilding properties from those attributes. setSvnProperty turns a property value
 * into an attribute value: URL-encoded text, or base64 for binary bytes. When that encoded value
 * is too long, the bytes go into a blob file placed in rootTree at "<path>/<attribute name>", with
 * only a SET marker kept as the attribute. applyAttribute, reached through visitNames and
 * AttributeVisitor, reverses the encoding and fills a PropertyStore. Removal goes through
 * walkPaths, which also deletes any stored blob files and prunes directories left empty.
 * overwriteAttribute compares a setting against the repository's info attributes file, which is
 * loaded once in the constructor.
 */
package norterex;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.jgit.util.CompareUtils;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.tmatesoft.svn.core.SVNPropertyValue;

/**
 * Subclasses supply isEnabled; its result is passed into every attribute node and visitor the
 * class creates.
 */
public abstract class AttributeRegistryAware extends RecursiveDirectoryWalker implements PropertyRuleSource
{
    /**
     * Static, so every instance adds to this one count of settings that the info attributes file
     * overrides.
     */
    public static int overwriteCount = 0;
    private final GitSvnRepository repositoryContext;
    /**
     * Tree that receives the blob files for long values; walkPaths and applyAttribute look those
     * files up here again.
     */
    private final TreeNode2 rootTree;
    /**
     * Parsed info attributes file, or null when that file does not exist; overwriteAttribute does
     * nothing while it is null.
     */
    private GitAttributesFile attributeFile;
    /**
     * Store that all attribute queries run against; setAttributeStore can replace it after
     * construction.
     */
    protected TreeEntryList attributeStore;

    public abstract boolean isEnabled();

    /**
     * Only arguments 0, 1 and 3 are checked for null; branchBinding is passed to the superclass
     * unchecked.
     */
    public AttributeRegistryAware(@NotNull final GitSvnRepository repositoryContext, @NotNull final TreeNode2 rootTree, final BranchBinding branchBinding, @NotNull final EditFlag editFlag) {
        super(branchBinding, editFlag);
        if (repositoryContext == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (rootTree == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        if (editFlag == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "3"));
        }
        this.repositoryContext = repositoryContext;
        this.rootTree = rootTree;
        this.attributeStore = new TreeEntryList();
        // The info attributes file is parsed once, with an empty base path and the repository EOL
        // policy; later changes to that file are not re-read.
        final File file = repositoryContext.getLayout().getInfoAttributesFile();
        if (file.isFile()) {
            Diagnostics.getLogger().debug("Attributes loading started");
            this.attributeFile = GitFileParser.parseAttributes("", FileUtils3.readFileBytes(file), repositoryContext.getEolPolicy());
            Diagnostics.getLogger().debug("Attributes loading finished");
        }
        else {
            this.attributeFile = null;
        }
    }

    @Override
    public final void initProperties(final Element node, final String s) {
    }

    public final void setAttributeStore(final TreeEntryList attributeStore) {
        this.attributeStore = attributeStore;
    }

    /**
     * Sets or clears attribute s2 on path s; a null value clears it.
     */
    protected final void setAttribute(@NotNull final String s, @NotNull final String s2, @Nullable final AttributeValue value) {
        if (s == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (s2 == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        // A null value removes only attributes whose name equals s2 exactly, together with any
        // blob file stored for them.
        if (value == null) {
            this.walkMatches(s, (PathPredicate)new ExactPathMatcher(this, s2), false);
        }
        else {
            this.attributeStore.query(AttributeFileNode.create(s, new Option(s2, value), this.isEnabled()));
        }
    }

    /**
     * Returns the Option that was stored, or null when the property was removed or URL encoding
     * failed; every throwable escapes unchecked through rethrow.
     */
    @Nullable
    protected final Option setSvnProperty(@NotNull final String s, @NotNull final String s2, @Nullable final SVNPropertyValue svnPropertyValue) {
        try {
            if (s == null) {
                throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
            }
            if (s2 == null) {
                throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
            }
            if (svnPropertyValue == null) {
                this.walkNames(s, (NamePredicate)new ExactNameMatcher(this, s2), false);
            }
            else {
                // When there is no string form, the raw bytes are treated as UTF-8 text only if
                // isBinary finds every byte in the printable range.
                String s3 = svnPropertyValue.getString();
                if (s3 == null && !isBinary(svnPropertyValue.getBytes())) {
                    try {
                        s3 = new String(svnPropertyValue.getBytes(), "UTF-8");
                    }
                    catch (UnsupportedEncodingException ex2) {
                        s3 = null;
                    }
                }
                String s4;
                final byte[] array;
                // Text path: the stored form is URL-encoded, and the bytes that a blob would hold
                // are the UTF-8 bytes of the text.
                if (s3 != null) {
                    try {
                        s4 = UrlCodec.encodeUrl(s3);
                    }
                    catch (GitException2 gitException2) {
                        Diagnostics.getLogger().error(gitException2.getMessage(), (Throwable)gitException2);
                        return null;
                    }
                    // Text that encodes to something starting with the base64 marker gets a
                    // leading backslash, so applyAttribute does not mistake it for base64 data and
                    // instead strips the backslash before URL-decoding.
                    if (s4.startsWith("base64encoded:")) {
                        s4 = "\\" + s4;
                    }
                    try {
                        array = s3.getBytes("UTF-8");
                    }
                    catch (UnsupportedEncodingException ex) {
                        throw GitException.wrap(ex);
                    }
                }
                else {
                    // Binary path: the value is stored as the marker "base64encoded:" followed by
                    // base64 of the raw bytes.
                    array = svnPropertyValue.getBytes();
                    s4 = "base64encoded:" + UrlCodec.encodeBase64(array);
                }
                final String attributeName = toAttributeName(s2);
                // The threshold is compared with the encoded length, not the raw byte count.
                // Values at or above it take the blob branch below.
                if (s4.length() < this.repositoryContext.getEolConfig().getGitSvnAttributesThreshold()) {
                    final Option option = new Option(attributeName, AttributeValue.of(s4));
                    this.attributeStore.query(AttributeFileNode.create(s, option, this.isEnabled()));
                    return option;
                }
                // Values too long to inline are stored as a blob in a separate attribute file
                final Option option2 = new Option(attributeName, AttributeValue.SET);
                this.attributeStore.query(AttributeFileNode.create(s, option2, this.isEnabled()));
                // The blob file sits next to the path's other entries, as "<s>/<attribute name>";
                // ensureTree creates any missing parent trees, and the file's blob is set to the
                // written raw or UTF-8 bytes.
                final String joinPath = joinPath(s, attributeName);
                ((Item2)Diagnostics.requireNotNull((Object)ensureTree(this.rootTree, PathUtils3.getParentPath(joinPath)).getOrCreateFile(PathUtils3.getLastSegment(joinPath)))).setCommit(this.repositoryContext.writeBlob(array));
                return option2;
            }
        }
        catch (Throwable t) {
            // Lets checked exceptions escape without being declared or wrapped.
            throw rethrow(t);
        }
        // Reached only after the removal branch.
        return null;
    }

    protected final void walkMatches(final String s, final PathPredicate pathPredicate, final boolean b) {
        this.walkPaths(s, pathPredicate, b);
    }

    protected final void walkNames(final String s, final NamePredicate namePredicate, final boolean b) {
        this.walkPaths(s, (PathPredicate)new DecodedNameMatcher(this, namePredicate), b);
    }

    /**
     * Runs the visitor over the attributes that PathFilter4 selects for path s.
     */
    protected final void visitAttributes(final String s, final Visitor visitor) {
        this.attributeStore.query(PathFilter4.create(s, visitor));
    }

    /**
     * Fills propertyStore with the properties decoded from the svn_/svnc_ attributes on path s.
     */
    protected final void visitNames(final String s, final PropertyStore propertyStore) {
        this.attributeStore.query(PathFilter4.create(s, new AttributeVisitor(this, s, propertyStore)));
    }

    /**
     * Reports, and counts, the cases where the info attributes file gives option's attribute on
     * path s a different value.
     */
    protected final void overwriteAttribute(@NotNull final String s, @NotNull final Option option) {
        if (s == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (option == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "1"));
        }
        if (this.attributeFile == null) {
            return;
        }
        // A temporary list holding only the info attributes file, so the captured value comes from
        // that file alone and not from attributeStore.
        final TreeEntryList treeEntryList = new TreeEntryList();
        treeEntryList.addFile(this.attributeFile);
        // One-element array that serves as an output slot for AttributeValueCapture; it stays null
        // when the file has no attribute with that name for s.
        final String[] array = { null };
        treeEntryList.query(PathFilter4.create(s, new AttributeValueCapture(this, option, array)));
        if (array[0] == null) {
            return;
        }
        // Compares names in a null-safe way. For example, a SET option against an info-file value
        // with the same name is equal; any other value is counted and logged.
        if (!CompareUtils.areEqual(option.getKind() != null ? option.getKind().getName() : null, array[0])) {
            ++overwriteCount;
            Diagnostics.getLogger().warn(this.repositoryContext.getLayout().getInfoAttributesFile() + " overwrites '" + option.getName() + "' attribute setting for " + s);
        }
    }

    /**
     * Walks down from rootTree one segment at a time and returns null as soon as a segment is
     * missing. The path must name a tree wherever it exists, or the assertion fails.
     */
    private TreeNode2 findTree(final TreeNode2 rootTree, final String s) {
        if ("".equals(s)) {
            return rootTree;
        }
        final TreeNode2 findTree = this.findTree(rootTree, PathUtils3.getParentPath(s));
        if (findTree == null) {
            return findTree;
        }
        final GitTreeEntry entry = findTree.findEntry(PathUtils3.getLastSegment(s));
        if (entry == null) {
            return null;
        }
        Diagnostics.assertTrue(entry.getStatus() == EntryType.TREE);
        return (TreeNode2)entry;
    }

    /**
     * Removes every attribute under str that the predicate accepts, then deletes the blob file
     * each one may have in rootTree.
     */
    private void walkPaths(final String str, final PathPredicate pathPredicate, final boolean b) {
        final PathFilterWalker pathFilterWalker = new PathFilterWalker(this, str, b, pathPredicate);
        this.attributeStore.query(pathFilterWalker);
        // Maps each path to the names of the attributes removed there; these names are also the
        // names of their blob files.
        final Map<String, List<String>> matchedByPath = pathFilterWalker.getMatchedByPath();
        for (final String str2 : matchedByPath.keySet()) {
            final Iterator<String> iterator = matchedByPath.get(str2).iterator();
            while (iterator.hasNext()) {
                // Remove the matched attribute file and prune parent trees that became empty
                for (String s = joinPath(str2, iterator.next()); s != null && s.length() > 0; s = PathUtils3.getParentPath(s)) {
                    // Example: "a/b/svn_x" removes svn_x from tree a/b. If a/b is now empty, b is
                    // removed from a, and so on upward; the climb stops at the first missing tree
                    // or the first tree that is still not empty.
                    final TreeNode2 tree = this.findTree(this.rootTree, PathUtils3.getParentPath(s));
                    if (tree == null) {
                        break;
                    }
                    tree.removeByName(PathUtils3.getLastSegment(s));
                    if (tree.size() > 0) {
                        break;
                    }
                }
            }
        }
    }

    /**
     * Writes one decoded property into propertyStore, but only when the store already has a
     * property with that SVN name.
     */
    void applyAttribute(final Option option, final String s, final PropertyStore propertyStore) {
        final String name = option.getName();
        final String decodeSvnName = toSvnName(name);
        if (!propertyStore.hasProperty(decodeSvnName)) {
            return;
        }
        final AttributeValue kind = option.getKind();
        // SET means the value lives in a blob file at "<s>/<attribute name>"; its bytes become the
        // property value.
        if (kind == AttributeValue.SET) {
            final String joinPath = joinPath(s, name);
            final TreeNode2 tree = this.findTree(this.rootTree, PathUtils3.getParentPath(joinPath));
            GitTreeEntry entry = null;
            if (tree != null) {
                entry = tree.findEntry(PathUtils3.getLastSegment(joinPath));
            }
            if (entry != null && entry.getStatus() == EntryType.FILE) {
                final CommitHash commit = entry.getCommit();
                if (commit == null) {
                    Diagnostics.getLogger().warn("Attribute file blob for " + joinPath + " not found.");
                }
                else {
                    propertyStore.setProperty(decodeSvnName, SVNPropertyValue.create(decodeSvnName, this.repositoryContext.readBlob(commit)));
                }
            }
            else {
                Diagnostics.getLogger().warn("Attribute file " + joinPath + " not found, though it should be present according to .gitattributes.");
            }
        }
        else {
            // Inline value: the marker prefix means base64 bytes, and anything else is URL-encoded
            // text, possibly carrying the backslash escape added by setSvnProperty.
            final String name2 = kind.getName();
            if (name2.startsWith("base64encoded:")) {
                try {
                    if (false) throw (GitException2) null;
                    propertyStore.setProperty(decodeSvnName, SVNPropertyValue.create(decodeSvnName, UrlCodec.decodeBase64(name2.substring("base64encoded:".length()))));
                }
                catch (GitException2 gitException2) {
                    Diagnostics.getLogger().error(gitException2.getMessage(), (Throwable)gitException2);
                }
            }
            else {
                String s2 = null;
                // Example: "\base64encoded:abc" becomes "base64encoded:abc" before URL decoding,
                // which restores text that really started with the marker.
                if (name2.startsWith("\\base64encoded:")) {
                    s2 = name2.substring(1);
                }
                else {
                    s2 = name2;
                }
                final String decoded;
                try {
                    decoded = UrlCodec.decodeUrl(s2);
                }
                catch (GitException2 gitException3) {
                    Diagnostics.getLogger().error(gitException3.getMessage(), (Throwable)gitException3);
                    return;
                }
                propertyStore.setProperty(decodeSvnName, SVNPropertyValue.create(decoded));
            }
        }
    }

    /**
     * Like findTree, but creates missing trees along the way; getOrCreateTree is expected to
     * return non-null at every level.
     */
    private static TreeNode2 ensureTree(final TreeNode2 treeNode2, final String s) {
        if ("".equals(s)) {
            return treeNode2;
        }
        return (TreeNode2)Diagnostics.requireNotNull((Object)ensureTree(treeNode2, PathUtils3.getParentPath(s)).getOrCreateTree(PathUtils3.getLastSegment(s)));
    }

    private static String joinPath(final String s, final String str) {
        return s + "/" + str;
    }

    /**
     * Maps an SVN property name to an attribute name. "svn:keywords" and "svn:needs-lock" become
     * "svn_keywords" and "svn_needs-lock" without escaping. Other "svn:" names become "svn_" plus
     * the escaped rest, and all remaining names become "svnc_" plus the escaped whole name.
     */
    private static String toAttributeName(@NotNull final String s) {
        if (s == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (s.equals("svn:keywords")) {
            return "svn:keywords".replace(":", "_");
        }
        if (s.equals("svn:needs-lock")) {
            return "svn:needs-lock".replace(":", "_");
        }
        if (s.startsWith("svn:")) {
            return "svn_" + UrlCodec.escapeIdentifier(s.substring("svn:".length()));
        }
        return "svnc_" + UrlCodec.escapeIdentifier(s);
    }

    private static boolean isSvnPrefixed(final String s) {
        return s.startsWith("svn_") || s.startsWith("svnc_");
    }

    /**
     * Inverse of toAttributeName. The two fixed names are checked first because they were never
     * escaped. Returns null for names without the svn_ or svnc_ prefix.
     */
    @Nullable
    private static String toSvnName(@NotNull final String s) {
        if (s == null) {
            throw new IllegalArgumentException(String.format("Argument %s for @NotNull parameter must not be null", "0"));
        }
        if (s.equals("svn:keywords".replace(":", "_"))) {
            return "svn:keywords";
        }
        if (s.equals("svn:needs-lock".replace(":", "_"))) {
            return "svn:needs-lock";
        }
        if (s.startsWith("svn_")) {
            return "svn:" + UrlCodec.unescapeIdentifier(s.substring("svn_".length()));
        }
        if (s.startsWith("svnc_")) {
            return UrlCodec.unescapeIdentifier(s.substring("svnc_".length()));
        }
        return null;
    }

    /**
     * Java bytes are signed, so every byte of 0x80 and above reads as negative and is caught by
     * the first test. Tab and newline are below 32 as well, so multi-line text counts as binary.
     */
    private static boolean isBinary(final byte[] array) {
        for (int length = array.length, i = 0; i < length; ++i) {
            if (array[i] < 32 || array[i] > 127) {
                return true;
            }
        }
        return false;
    }

    static boolean isSvnName(final String s) {
        return isSvnPrefixed(s);
    }

    static String decodeSvnName(final String s) {
        return toSvnName(s);
    }

    /**
     * Generic erasure lets any throwable, including a checked one, escape unchecked. The
     * RuntimeException return type lets callers write "throw rethrow(t)".
     */
    private static <E extends Throwable> RuntimeException rethrow(final Throwable t) throws E {
        throw (E)t;
    }
}
