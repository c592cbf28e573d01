package norterex;

import java.io.File;
import java.io.IOException;
import java.nio.file.InvalidPathException;
import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Path conversion functions.
 */
public class PathUtils2 {

    private static final Logger2 LOG = LoggerFactory.getLogger("smartsvn.path.util");

    private static final UnixPath CURRENT_DIR = UnixPath.fromString(".");
    private static final UnixPath PARENT_DIR = UnixPath.fromString("..");

// -Functions --------------------------------------------------------------------------------------------------------

    public static List<UnixPath> ancestors(@NotNull final UnixPath path) {
        // The result runs from the root down to the path itself, both included; for "/a/b" it is
        // [/, /a, /a/b].
        final List<UnixPath> result = new ArrayList<>();
        result.add(path);

        UnixPath ancestor = path.getParent();
        while (ancestor != null) {
            result.add(0, ancestor);
            ancestor = ancestor.getParent();
        }

        return result;
    }

    public static String toRelativeString(final UnixPath path) {
        return stripLeadingSlash(path.getPath());
    }

    public static String stripLeadingSlash(final String path) {
        String strippedPath = path;
        if (strippedPath.startsWith("/")) {
            strippedPath = strippedPath.substring(1);
        }
        // An empty result (from "/" or "") becomes "." so it is never empty.
        if (strippedPath.length() == 0) {
            strippedPath = ".";
        }
        return strippedPath;
    }

    /**
     * @return the common ancestor (or equal) of the two paths given. Might be root.
     */
    @Nullable
    public static UnixPath commonAncestor(final UnixPath path1, final UnixPath path2) {
        // Starts from the shorter path and walks up until it contains the longer one; ROOT always
        // matches, so the loop ends.
        final UnixPath longPath = path1.getPath().length() > path2.getPath().length() ? path1 : path2;
        UnixPath shortPath = path1.getPath().length() > path2.getPath().length() ? path2 : path1;
        while (relativeTo(longPath, shortPath) == null) {
            shortPath = shortPath.requireParent();
        }

        Assertions.check(shortPath.isSameOrAncestorOf(path1));
        Assertions.check(shortPath.isSameOrAncestorOf(path2));
        return shortPath;
    }

    /**
     * @return the path of pathToTest relative to basePath, or null if it does not lie below basePath.
     */
    @Nullable
    public static UnixPath relativize(final File basePath, final File pathToTest) {
        return relativize(basePath, pathToTest, false);
    }

    /**
     * Returns the path of pathToTest relative to basePath, or null if it does not lie below basePath.
     *
     * @param basePath                the base path to relativize against
     * @param pathToTest              the path to relativize relative to the basePath
     * @param tryUnicodeNormalization whether both paths are compared again in Unicode form C if they don't match
     */
    @Nullable
    public static UnixPath relativize(final File basePath, final File pathToTest, final boolean tryUnicodeNormalization) {
        // 1. Normalized path
        String normalizedBasePath = normalizedPath(basePath, false);
        String normalizedPathToTest = normalizedPath(pathToTest, false);

        boolean unicodeNormalized = false;
        // The comparison is case-folded only where normalizedPath lowers the case, and a plain
        // string prefix is enough because the separator check below rejects partial element
        // matches.
        if (!normalizedPathToTest.startsWith(normalizedBasePath)) {
            if (!tryUnicodeNormalization) {
                // No common base path at all
                return null;
            }

            // 2. Normalize the Unicode representation to form C
            normalizedBasePath = Normalizer.normalize(normalizedBasePath, Normalizer.Form.NFC);
            normalizedPathToTest = Normalizer.normalize(normalizedPathToTest, Normalizer.Form.NFC);

            unicodeNormalized = true;
            if (!normalizedPathToTest.startsWith(normalizedBasePath)) {
                // No common base path at all
                return null;
            }
        }

        // Use the original case of pathToTest unless the Unicode normalized form is needed
        final String targetPath = normalizedPath(pathToTest, true);
        // After normalization the relative part is cut from the NFC form of targetPath, so its
        // length agrees with the NFC base path; the plain targetPath is used otherwise.
        String relativePathString = unicodeNormalized
                ? Normalizer.normalize(targetPath, Normalizer.Form.NFC)
                : targetPath;

        relativePathString = relativePathString.substring(normalizedBasePath.length());
        // Rejects "/foo/barx" against base "/foo/bar": the remainder must begin at an element
        // boundary.
        if (relativePathString.length() > 0 && relativePathString.charAt(0) != '/') {
            // path is not an absolute path, so don't relativize
            return null;
        }

        return UnixPath.fromString(relativePathString);
    }

    /**
     * Works like the relativize method but uses canonical files to decide whether the lower-cased path denotes the
     * same file.
     */
    @Nullable
    public static UnixPath relativeCanonical(final File canonicalBasePath, final File pathToTest) throws IOException {
        final String base = canonicalPath(canonicalBasePath, false);
        final String target = canonicalPath(pathToTest, false);

        if (!target.startsWith(base)) {
            return null;
        }

        String relative = canonicalPath(pathToTest, true);
        relative = relative.substring(base.length());
        if (relative.length() > 0 && relative.charAt(0) != '/') {
            // path is not an absolute path, so don't relativize
            return null;
        }

        return UnixPath.fromString(relative);
    }

    /**
     * Returns the given path relative to ancestorPath.
     *
     * @param path         the path to relativize
     * @param ancestorPath the ancestorPath
     * @return null if path does not lie below ancestorPath, in other case the relative path
     */
    @Nullable
    public static UnixPath relativeTo(final UnixPath path, final UnixPath ancestorPath) {
        // Rebuilding the ancestor through fromString keeps its text but drops the lowerCased flag.
        return path.relativeTo(UnixPath.fromString(ancestorPath.getPath()));
    }

    /**
     * Resolves a relative path against a base path. "." and ".." elements are handled.
     *
     * @param basePathForSlot the base path to resolve against
     * @param pathToResolve   the path to resolve
     * @return the resolved path or null if pathToResolve leads above the root
     */
    @Nullable
    public static UnixPath resolve(@NotNull final UnixPath basePathForSlot,
                                   @NotNull final UnixPath pathToResolve) {
        UnixPath result = basePathForSlot;
        UnixPath remaining = pathToResolve;

        // Walks the path one element at a time; relativeTo cannot return null here since each
        // element is a prefix of the remaining path.
        while (!remaining.isRoot()) {
            UnixPath element = remaining.firstComponent();
            remaining = remaining.relativeTo(element);

            if (element.equals(CURRENT_DIR)) {
                // Ignore current directories
            } else if (element.equals(PARENT_DIR)) {
                if (result.getParent() == null) {
                    // Cannot navigate above the root
                    return null;
                }
                result = result.getParent();
            } else {
                if (element.getName().equals(".")) {
                    // Cannot join an element ending in "/." so use its parent
                    element = element.requireParent();
                }
                result = UnixPath.join(result, element);
            }
        }

        return result;
    }

    public static String normalizedPath(File path, boolean keepOriginalCase) {
        if (!path.isAbsolute()) {
            // Only full paths can be made relative
            throw new RegistrationException(path.toString());
        }

        final File originalFile = new File(path.getAbsolutePath());
        final File lowerCaseFile = new File(path.getAbsolutePath().toLowerCase());

        // The lower-cased form is used only when it equals the original as a File, as on
        // case-insensitive file systems, so prefix checks ignore case there.
        String filePath = (keepOriginalCase || !lowerCaseFile.equals(originalFile))
                ? originalFile.getAbsolutePath()
                : lowerCaseFile.getAbsolutePath();

        if (Platform2.isWindows() || Platform2.isOs2()) {
            // Convert backslashes on Windows
            filePath = filePath.replace('\\', '/');
        }

        // Only a root such as "/" or "C:/" ends with a slash; removing it keeps prefix arithmetic
        // consistent.
        if (filePath.endsWith("/")) {
            // Always convert to no trailing slash
            filePath = filePath.substring(0, filePath.length() - 1);
        }

        return filePath;
    }

    /**
     * Normalizes the path of the file, removing redundant elements. Returns the file unchanged if its path is
     * invalid.
     */
    public static File normalizeFile(File path) {
        try {
            // Removes "." and redundant ".." elements; a path the platform cannot parse is logged
            // and returned unchanged.
            return path.toPath().normalize().toFile();
        } catch (InvalidPathException e) {
            LOG.error(e.getMessage(), e);
        }

        return path;
    }

    /**
     * Replaces all characters smaller than a space with a question mark.
     */
    public static UnixPath sanitize(final UnixPath path) {
        final String pathString = path.getPath();
        boolean isSane = true;
        for (int i = 0; i < pathString.length(); i++) {
            // Scans first so a clean path is returned as the same instance with no copying.
            isSane &= pathString.charAt(i) >= ' ';
        }
        if (isSane) {
            return path;
        }

        final StringBuilder builder = new StringBuilder();
        for (int i = 0; i < pathString.length(); i++) {
            final char aChar = pathString.charAt(i);
            builder.append(aChar < ' ' ? "?" : String.valueOf(aChar));
        }

        // Each control character becomes one '?', so the length is kept.
        return UnixPath.fromString(builder.toString());
    }

    private static String canonicalPath(File path, boolean keepOriginalCase) throws IOException {
        if (!path.isAbsolute()) {
            // Only full paths can be made relative
            throw new RegistrationException(path.toString());
        }

        final File originalFile = new File(path.getAbsolutePath());
        final File lowerCaseFile = new File(path.getAbsolutePath().toLowerCase());

        // Unlike normalizedPath, the case decision resolves both forms on disk, so this can throw
        // IOException and depends on the current file system.
        String filePath = (keepOriginalCase || !originalFile.getCanonicalFile().equals(lowerCaseFile.getCanonicalFile()))
                ? originalFile.getAbsolutePath()
                : lowerCaseFile.getAbsolutePath();

        if (Platform2.isWindows() || Platform2.isOs2()) {
            // Convert backslashes on Windows
            filePath = filePath.replace('\\', '/');
        }

        if (filePath.endsWith("/")) {
            // Always convert to no trailing slash
            filePath = filePath.substring(0, filePath.length() - 1);
        }

        return filePath;
    }
}
