/*
 * Resolves Git attributes for a path by layering rule scopes: a chain of RuleSet nodes, each tied
 * to a directory pattern and holding a Scope parsed from that level's .gitattributes, with
 * optional rules from the Git directory's info/attributes placed on top. The static factories
 * build a root node backed by the working directory, the index or a tree, load info/attributes,
 * and hand the root to HierarchicalRules to get the node for a path. Queries pick the nearest
 * node, from this one up its parents, whose pattern covers the path, then run a visitor over its
 * scope to collect text, filter, ident, eol or lockable values.
 */
package norterex;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.InvalidPathException;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class RuleSet {

    private static final Logger2 LOG = LoggerFactory.getLogger("norterex.status.attributes");
    /**
     * Directory this node covers; null marks a root, which covers every path.
     */
    private final UnixPath pattern;
    private final RuleSet parent;
    /**
     * Parsed rules for this level, linked to enclosing levels through parseStream's parent
     * argument; null when nothing was loaded.
     */
    final Scope node;
    /**
     * info/attributes rules; every shown lookup passes them unchanged to the child it builds.
     */
    final AttributesParser rules;

    /**
     * Builds the child node for a subdirectory pattern below parent, or returns null when that
     * level contributes no attributes.
     */
    @Nullable
    protected abstract RuleSet lookup(UnixPath pattern, RuleSet parent);

    @NotNull
    public static RuleSet fromDirectory(File directory) throws IOException {
        return new FileAttributes(null, null, directory, RuleSet.loadInfoAttributes(directory), null, null);
    }

    @NotNull
    public static RuleSet empty() {
        return new RootAttributes(null, null, null);
    }

    @NotNull
    public static RuleSet forPath(File directory, UnixPath pattern) throws NorteRexException {
        try {
            // The root has no pattern and no scope; HierarchicalRules derives the node for the
            // pattern from it.
            FileAttributes node = new FileAttributes(null, null, directory, RuleSet.loadInfoAttributes(directory), null, null);
            HierarchicalRules loader = new HierarchicalRules(directory.toPath(), node);
            return loader.lookup(pattern);
        } catch (InvalidPathException | IOException e) {
            throw new NorteRexException(e);
        }
    }

    @NotNull
    @SneakyThrows
    public static RuleSet forRepository(UnixPath pattern, @NotNull GitRepositoryHandle repository) {
        try {
            AttributesParser infoRules = RuleSet.loadInfoAttributes(repository.getWorkTree());
            IndexCache cache = repository.getIndex(true);
            // Without an index, a root with null index and repository is returned, so only the
            // info rules can apply.
            if (cache == null) {
                return new IndexAttributes(null, null, null, null, infoRules, null, null);
            } else {
                IndexAttributes node = new IndexAttributes(null, null, cache.getIndex(), repository, infoRules, null, null);
                HierarchicalRules loader = new HierarchicalRules(repository.getWorkTree().toPath(), node);
                return loader.lookup(pattern);
            }
        } catch (IOException e) {
            throw new NorteRexException(e);
        }
    }

    @NotNull
    @SneakyThrows
    public static RuleSet forTree(@NotNull UnixPath pattern, @NotNull TextSource2 tree, @NotNull GitRepositoryHandle repository) {
        try {
            AttributesParser infoRules = RuleSet.loadInfoAttributes(repository.getWorkTree());
            IndexCache cache = repository.getIndex(true);
            if (cache == null) {
                // Without an index, the tree is never consulted and only the info rules can apply.
                return new TreeAttributes(null, null, null, null, infoRules, null, null);
            } else {
                TreeAttributes node = new TreeAttributes(null, null, tree, repository, infoRules, null, null);
                HierarchicalRules loader = new HierarchicalRules(repository.getWorkTree().toPath(), node);
                return loader.lookup(pattern);
            }
        } catch (IOException e) {
            throw new NorteRexException(e);
        }
    }

    /**
     * Example: a child for a/b under a parent for a passes; a child for a/b under a parent for c
     * fails, and so does a null pattern under a parent that has one.
     */
    private RuleSet(@Nullable UnixPath pattern, @Nullable Scope node, @Nullable AttributesParser rules, @Nullable RuleSet parent) {
        // a nested scope's pattern must lie below the parent's pattern
        Assertions.check(pattern == null && (parent == null || parent.pattern == null)
                || pattern != null && (parent == null || parent.pattern == null || parent.pattern.isAncestorOf(Assertions.checkNotNull(pattern))));
        this.pattern = pattern;
        this.parent = parent;
        this.node = node;
        this.rules = rules;
    }

    @NotNull
    public AttributeResult getAttributes(UnixPath pattern) {
        AttributeCollector collector = new AttributeCollector();
        return this.collect(pattern, collector) ? new AttributeResult(collector.getTextMode(), collector.getFilter(), collector.isIdent()) : new AttributeResult(null, null, false);
    }

    @Nullable
    public String valueOf(UnixPath pattern) {
        EolVisitor collector = new EolVisitor();
        return this.collect(pattern, collector) ? collector.getEol() : null;
    }

    /**
     * False when no scope applies, otherwise whatever the last lockable option set.
     */
    public boolean isLockable(UnixPath pattern) {
        LockableVisitor collector = new LockableVisitor();
        return this.collect(pattern, collector) && collector.isLockable();
    }

    /**
     * Returns whether a scope was checked: false for a null pattern, or when there is neither a
     * matching node scope nor info rules.
     */
    private boolean collect(UnixPath pattern, AttributeFilter filter) {
        if (pattern == null) {
            return false;
        } else {
            RuleSet mostSpecific = this.findMostSpecific(pattern);
            Scope scope = mostSpecific != null ? mostSpecific.node : null;
            // the repository's info/attributes rules take precedence over the .gitattributes scopes
            if (this.rules != null) {
                // The info rules become a scope with an empty prefix whose parent is the node's
                // scope, or null when no node matched.
                scope = new Scope(this.rules, "", scope);
            }

            if (scope == null) {
                return false;
            } else {
                scope.check(Assertions.checkNotNull(pattern.getPath()), filter);
                return true;
            }
        }
    }

    @Nullable
    private RuleSet findMostSpecific(UnixPath pattern) {
        if (LOG.isDebugEnabled()) {
            LOG.debug("Requesting most specific file for " + pattern);
        }

        if (pattern == null) {
            if (LOG.isDebugEnabled()) {
                LOG.debug(" ... not found (1)");
            }

            return null;
        } else if (this.pattern != null && !this.pattern.isSameOrAncestorOf(pattern)) {
            // A node that doesn't cover the path and has no parent means no level applies.
            if (this.parent == null) {
                if (LOG.isDebugEnabled()) {
                    LOG.debug(" ... not found (2)");
                }

                return null;
            } else {
                return this.parent.findMostSpecific(pattern);
            }
        } else {
            if (LOG.isDebugEnabled()) {
                LOG.debug(" ... found " + this.pattern);
            }

            return this;
        }
    }

    @Nullable
    private static AttributesParser loadInfoAttributes(File folder) throws IOException {
        // info/attributes sits under the Git directory inside the given folder; a missing file
        // gives null rather than an error.
        File repo = new File(folder, GitRepositoryHandle.GIT_DIR_NAME.getName());
        File info = new File(repo, "info/attributes");
        if (!info.isFile()) {
            return null;
        } else {
            FileInputStream stream = new FileInputStream(info);
            // A parse failure keeps priority and any error from close is added to it as
            // suppressed.
            Throwable failure = null;

            Object result;
            try {
                result = RuleSet.parseRules(stream);
            } catch (Throwable e) {
                failure = e;
                throw e;
            } finally {
                if (stream != null) {
                    if (failure != null) {
                        try {
                            stream.close();
                        } catch (Throwable closeError) {
                            failure.addSuppressed(closeError);
                        }
                    } else {
                        stream.close();
                    }
                }

            }

            return (AttributesParser) result;
        }
    }

    @Nullable
    @SneakyThrows
    static Scope loadWorkTreeAttributes(@Nullable Scope parent, @NotNull File folder, @NotNull UnixPath pattern) {
        // Reads the folder's .gitattributes from disk; a missing file gives null, and I/O errors
        // escape undeclared through SneakyThrows.
        File attributes = new File(folder, ".gitattributes");
        if (!attributes.isFile()) {
            return null;
        } else {
            FileInputStream stream = new FileInputStream(attributes);
            Throwable failure = null;

            Object result;
            try {
                result = RuleSet.parseStream(pattern, stream, parent);
            } catch (Throwable e) {
                failure = e;
                throw e;
            } finally {
                if (stream != null) {
                    if (failure != null) {
                        try {
                            stream.close();
                        } catch (Throwable closeError) {
                            failure.addSuppressed(closeError);
                        }
                    } else {
                        stream.close();
                    }
                }

            }

            return (Scope) result;
        }
    }

    private static AttributesParser parseRules(InputStream stream) throws IOException {
        AttributesParser rules = new AttributesParser();
        // Rules are always read as UTF-8, whatever the platform charset; closing the reader also
        // closes the stream passed in.
        InputStreamReader reader = new InputStreamReader(stream, StandardCharsets.UTF_8);
        Throwable failure = null;

        try {
            rules.parse(new BufferedReader(reader));
        } catch (Throwable e) {
            failure = e;
            throw e;
        } finally {
            if (reader != null) {
                if (failure != null) {
                    try {
                        reader.close();
                    } catch (Throwable closeError) {
                        failure.addSuppressed(closeError);
                    }
                } else {
                    reader.close();
                }
            }

        }

        return rules;
    }

    @Nullable
    static Scope parseStream(@NotNull UnixPath pattern, @NotNull InputStream stream, @Nullable Scope parent) throws IOException {
        AttributesParser rules = RuleSet.parseRules(stream);
        // The scope's prefix is the pattern without its leading slash, and parent links it to the
        // enclosing level's scope; a new Scope is always returned.
        return new Scope(rules, pattern.withoutLeadingSlash(), parent);
    }

    /**
     * Entry point for subclasses; the marker argument is ignored.
     */
    RuleSet(UnixPath pattern, Scope node, AttributesParser rules, RuleSet parent, AttributesConstructorMarker marker) {
        this(pattern, node, rules, parent);
    }
}
