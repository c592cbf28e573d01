package norterex;

import java.io.IOException;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Ignore rules per directory; subclasses decide where each level's rules come from.
 */
public abstract class IgnoreFilter extends HierarchicalCache<IgnoreRules> {
    public static IgnoreFilter createLocal(@NotNull Path rootDir, @NotNull IgnoreRules initial, boolean inherit) {
        return new LocalIgnoreFilter(rootDir, initial, inherit);
    }

    public static IgnoreFilter createEmpty(@NotNull Path rootDir, @NotNull IgnoreRules initial) {
        return new NullIgnoreFilter(rootDir, initial);
    }

    private IgnoreFilter(@NotNull Path rootDir, @NotNull IgnoreRules initial) {
        super(rootDir, initial);
    }

    /**
     * The rules in force at the directory, read from its ignore file or inherited from above.
     *
     * @throws IOException when an ignore file cannot be read
     */
    public IgnoreRules rulesAt(UnixPath path) throws IOException {
        return this.lookup(path);
    }

    /**
     * Files use their parent directory's rules, directories their own level.
     */
    public boolean isIncluded(UnixPath path, boolean p_isDirectory) throws IOException {
        try {
            // lets the compiler accept the catch of the undeclared exception below
            if (false) {
                throw (NorteRexException) null;
            }
            return IgnoreRules.isIgnored(path, p_isDirectory, this.lookup(p_isDirectory ? path : path.requireParent()));
        } catch (NorteRexException ex) {
            throw new IOException(ex);
        }
    }

    /**
     * Only LocalIgnoreFilter can reach this constructor, since the tag type limits outside
     * subclasses.
     */
    IgnoreFilter(Path rootDir, IgnoreRules initial, LocalIgnoreFilter accessTag) {
        this(rootDir, initial);
    }
}
