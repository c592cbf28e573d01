/*
 * Holds the patterns of one ignore file and links them, through a parent chain, to the rules of an
 * enclosing scope. loadFiles builds the chain from the global exclude file and the repository
 * exclude file. loadForRepo passes that chain to IgnoreFilter and returns the rules it finds for
 * the root. isIgnored then checks a path and each of its ancestors against the chain. Within one
 * file the last matching line wins.
 */
package norterex;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class IgnoreRules {

    private static final Logger2 log = LoggerFactory.getLogger("norterex.status.ignore");

    // null if not attached to a path in the repository
    private final @Nullable UnixPath basePath;
    /**
     * The enclosing rule set, consulted only when this one has no match.
     */
    private final @Nullable IgnoreRules parent;
    private final RuleScope source;
    private final @Nullable File file;
    private final boolean ignoreCase;
    // with the highest precedence item first
    private final List<IgnorePattern> patterns;

    /**
     * Loads general exclusion patterns, not attached to a repository.
     */
    public static @NotNull IgnoreRules loadFiles(@Nullable File excludeFile, @Nullable File globalExcludeFile, boolean ignoreCase) {
        log.debug("Initialize local file " + excludeFile + " and " + globalExcludeFile);

        // The global file becomes the root of the chain and the exclude file its child, so exclude
        // patterns are tried first.
        IgnoreRules base = null;
        if (globalExcludeFile != null && globalExcludeFile.isFile()) {
            base = loadFile(globalExcludeFile, RuleScope.GLOBAL, null, null, ignoreCase);
            log.debug("  ... " + (base != null ? base.patternCount() : 0) + " patterns loaded.");
        } else {
            log.debug(" ... file " + globalExcludeFile + " does not exist.");
        }
        if (excludeFile != null && excludeFile.isFile()) {
            base = loadFile(excludeFile, RuleScope.EXCLUDE, null, base, ignoreCase);
            log.debug("  ... " + (base != null ? base.patternCount() : 0) + " patterns loaded.");
        } else {
            log.debug(" ... file " + excludeFile + " does not exist.");
        }
        if (base != null) {
            return base;
        }
        // With neither file present, an empty LOCAL rule set with no file is returned, so this
        // method never returns null.
        return new IgnoreRules(null, Collections.emptyList(), null, RuleScope.LOCAL, null, ignoreCase);
    }

    public static @NotNull IgnoreRules loadForRepo(@NotNull File repoDir, @Nullable File localExclude, @Nullable File globalExclude, boolean ignoreCase) {
        final IgnoreRules base = loadFiles(localExclude, globalExclude, ignoreCase);
        final IgnoreFilter filter = IgnoreFilter.createLocal(repoDir.toPath(), base, ignoreCase);
        return filter.lookup(UnixPath.ROOT);
    }

    public static boolean isIgnored(UnixPath repo, boolean isDir, IgnoreRules rule) {
        // Walks from the path itself up through each ancestor, skipping the root. For example,
        // a/b/c.txt is checked as itself, then a/b and a as directories.
        for (UnixPath anc = repo; anc != null; anc = anc.getParent()) {
            if (anc.isRoot()) {
                continue;
            }
            // all ancestors of the path are directories
            final boolean directory = !anc.equals(repo) || isDir;
            // The innermost rule set with a match decides for this ancestor. IGNORED returns true.
            // UNIGNORED stops the chain and moves on to the next ancestor, so an unignored file
            // under an ignored directory still counts as ignored.
            for (IgnoreRules pos = rule; pos != null; pos = pos.parent) {
                final IgnoreResult result = pos.match(anc, directory, null);
                if (result == null) {
                    continue;
                }
                if (result == IgnoreResult.IGNORED) {
                    return true;
                }
                break;
            }
        }
        return false;
    }

    /**
     * @param file may or may not point to a valid file
     * @param parent may or may not be set
     */
    public static @Nullable IgnoreRules loadFile(@NotNull File file, @NotNull RuleScope source, @Nullable UnixPath basePath, @Nullable IgnoreRules parent, boolean ignoreCase) {
        if (!file.isFile()) {
            return null;
        }

        final List<IgnorePattern> patterns = readPatterns(file, ignoreCase);
        if (patterns == null) {
            return null;
        }
        return new IgnoreRules(basePath, patterns, file, source, parent, ignoreCase);
    }

    private IgnoreRules(@Nullable UnixPath basePath, @NotNull List<IgnorePattern> allReversed, @Nullable File file, @NotNull RuleScope source, @Nullable IgnoreRules parent, boolean ignoreCase) {
        // If the parent has a base path, this one must have a base path that the parent's
        // isAncestorOf accepts; otherwise the file and both paths are reported. A parent without a
        // base path accepts any child.
        if (parent != null && parent.basePath != null && (basePath == null || !parent.basePath.isAncestorOf(basePath))) {
            throw new RegistrationException(file + "\n" + basePath + "\n" + parent.basePath);
        }

        this.basePath = basePath;
        this.parent = parent;
        // The file order is reversed so the last line comes first; because match stops at the
        // first hit, later lines override earlier ones.
        this.patterns = CollectionUtils.reversed(allReversed);
        this.file = file;
        this.source = source;
        this.ignoreCase = ignoreCase;
    }

    public @Nullable File getFile() {
        return file;
    }

    public @NotNull RuleScope getSource() {
        return source;
    }

    public int patternCount() {
        return patterns.size();
    }

    /**
     * @param path a child to match
     * @param isDirectory set if the path is a directory
     * @param pattern set to the pattern that matches the path
     * @return the result if matched, null else
     */
    public @Nullable IgnoreResult match(@NotNull UnixPath path, boolean isDirectory, @Nullable ValueHolder2<IgnorePattern> pattern) {

        // Paths are matched relative to basePath, or to the root when it is null; paths outside
        // it, and the base itself, get no result.
        final UnixPath relPath = path.relativeTo(basePath != null ? basePath : UnixPath.ROOT);
        if (relPath == null || relPath.isRoot()) {
            // the path is outside of the base path or is the base path itself
            return null;
        }

        final String asString = relPath.getPath();
        final String actString = ignoreCase ? LowerCaseCache.toLower(asString) : asString;
        for (IgnorePattern pat : patterns) {
            if (pat.matches(actString, isDirectory)) {
                if (pattern != null) {
                    pattern.setValue(pat);
                }
                // A negation pattern yields UNIGNORED, any other pattern IGNORED; a holder, if one
                // is given, receives the pattern that matched.
                return !pat.isNegation() ? IgnoreResult.IGNORED : IgnoreResult.UNIGNORED;
            }
        }
        return null;
    }

    public @Nullable UnixPath getBasePath() {
        return basePath;
    }

    public @Nullable IgnoreRules getParent() {
        return parent;
    }

    @SneakyThrows
    private static @Nullable List<IgnorePattern> readPatterns(File file, boolean ignoreCase) {
        final List<IgnorePattern> alloc = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                // Each line is parsed on its own. Lines that parse to null are skipped, and a
                // NorteRexException is logged as a warning so one bad line keeps the rest. Read
                // errors still propagate.
                try {
                    final IgnorePattern pattern = IgnorePattern.parse(line, ignoreCase);
                    if (pattern != null) {
                        alloc.add(pattern);
                    }
                } catch (NorteRexException ex) {
                    log.warn(ex.getMessage());
                }
            }
        }
        return alloc;
    }
}
