package norterex;

import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A path representation used for file system implementations
 */
public class UnixPath {

// -Constants --------------------------------------------------------------------------------------------------------

    /**
     * Constant for the repository root
     */
    public static final UnixPath ROOT = new UnixPath("/", true);

// -Static -----------------------------------------------------------------------------------------------------------

    /**
     * Tests whether the given string is a valid path. Control characters, spaces next to slashes and "." or ".."
     * elements are rejected.
     */
    public static boolean isValid(final String givenPath) {
        // Both null and "" are invalid.
        if (TextUtils.isNullOrEmpty(givenPath)) {
            return false;
        }
        if (!isValidAbsolute(givenPath)) {
            return false;
        }

        final int end = givenPath.length();
        char last = '\0';
        // Elements may not start or end with a space and control characters are forbidden; the
        // previous character is tracked to detect spaces next to slashes.
        for (int i = 0; i < end; i++) {
            final char c = givenPath.charAt(i);

            // Control characters are not allowed
            if (c < ' ') {
                return false;
            }

            if (c == '/') {
                if (last == ' ') {
                    // No element with a trailing space allowed
                    return false;
                }
            } else if (c == ' ' && last == '/') {
                // No element with a leading space allowed
                return false;
            }

            last = c;
        }

        // Catches a space at the very end of the path, which the slash check inside the loop
        // cannot see.
        if (last == ' ') {
            // No trailing space of an element allowed
            return false;
        }

        // Surround with slashes here to catch "/../" and "/./" elements
        final String path = SlashUtils.ensureLeadingSlash(SlashUtils.ensureTrailingSlash(givenPath));

        // For "a/./b" the surrounded form "/a/./b/" contains "/./"; without the added slashes a
        // leading "./" or trailing "/." would be missed.
        if (TextUtils.containsSubstring(path, "/./")) {
            // "." elements are not allowed
            return false;
        }

        if (TextUtils.containsSubstring(path, "/../")) {
            // ".." elements are not allowed
            return false;
        }

        return true;
    }

    public static boolean isValidAbsolute(@NotNull String path) {
        // A relative path is checked as if it were absolute, so "a/b" and "/a/b" are treated the
        // same.
        if (!path.startsWith("/")) {
            // Add a leading slash to make the path absolute
            path = "/" + path;
        }

        return isWellFormed(path);
    }

    /**
     * Returns a path for the specified string.
     *
     * @param path the path to convert, may contain leading or trailing slashes or dots
     */
    @NotNull
    public static UnixPath fromString(@NotNull final String path) {

        // Leading and trailing slashes are stripped by resolve, so "a/b/", "/a/b" and "a/b" all
        // give "/a/b". "." and ".." elements are kept verbatim.
        final UnixPath result = resolve(ROOT, path);

        return result;
    }

    @NotNull
    public static UnixPath fromParts(@NotNull String[] parts, int numberOfParts) {
        // Only the first numberOfParts entries are used; with zero parts the builder stays empty
        // and the constructor rejects it.
        Assertions.check(numberOfParts <= parts.length);

        StringBuilder repoPathBuilder = new StringBuilder();
        for (int i = 0; i < numberOfParts; i++) {
            final String part = parts[i];
            Assertions.check(!part.contains("/"));

            repoPathBuilder.append("/");
            repoPathBuilder.append(part);
        }

        return new UnixPath(repoPathBuilder.toString(), false);
    }

    @NotNull
    public static UnixPath join(@NotNull UnixPath parent, @NotNull UnixPath child) {
        if (parent.isRoot()) {
            return child;
        }
        if (child.isRoot()) {
            return parent;
        }

        // A child ending in "/." would make the combined path end in a dot element; callers such
        // as PathUtils2.resolve strip it first.
        Assertions.check(!child.path.endsWith("/."));

        final String combined = parent.path + child.path;
        Assertions.check(isWellFormed(combined), combined);

        return new UnixPath(combined, false);
    }

    @NotNull
    public static UnixPath resolve(@NotNull final UnixPath path, @NotNull final String pathString) {
        int firstChar = 0;
        if (pathString.startsWith("/")) {
            // Ignore leading slash
            firstChar++;
        }

        int lastChar = pathString.length();
        // "/" alone is kept at length 1, so firstChar == lastChar == 1 and the base path is
        // returned unchanged.
        if (pathString.endsWith("/") && lastChar > 1) {
            // Ignore trailing slash (but not from a simple leading slash)
            lastChar--;
        }

        if (firstChar == lastChar) {
            // Nothing to append
            return path;
        } else if (firstChar == (lastChar - 1) && pathString.charAt(firstChar) == '.') {
            // A single "." refers to the given path itself
            return path;
        }

        final String prefix = path.path;
        final String elementsString = pathString.substring(firstChar, lastChar);
        // A double slash in the middle would create an empty element, which the constructor does
        // not catch.
        Assertions.check(!TextUtils.containsSubstring(elementsString, "//"), elementsString);

        final String joinedPathString;
        // Only the root ends in '/', so this avoids "//a" when resolving against ROOT.
        if (prefix.charAt(prefix.length() - 1) == '/') {
            joinedPathString = prefix + elementsString;
        } else {
            joinedPathString = prefix + "/" + elementsString;
        }

        return new UnixPath(joinedPathString, false);

    }

    @NotNull
    public static UnixPath child(@NotNull UnixPath parent, @NotNull String name) {
        Assertions.check(name.indexOf('/') < 0);

        // The root is the only path of length 1, so "/" + name avoids a double slash.
        if (parent.path.length() == 1 && parent.path.charAt(0) == '/') {
            return new UnixPath("/" + name, false);
        }

        return new UnixPath(parent.path.concat("/".concat(name)), false);
    }

// -Members ----------------------------------------------------------------------------------------------------------

    private final String path;
    /**
     * True only for instances made by toLowerCaseKey, so lower casing is not repeated; it is not
     * part of equality.
     */
    private final boolean lowerCased;

// -Construction -----------------------------------------------------------------------------------------------------

    /**
     * @param path the path this object represents
     */
    private UnixPath(@NotNull final String path, boolean lowerCased) {
        // Invariant for every instance: the path starts with '/' and only the root "/" may end
        // with '/'.
        if (path.charAt(0) != '/' || (path.length() > 1 && path.charAt(path.length() - 1) == '/')) {
            throw new RegistrationException(path + "\n"
                    + TextUtils.appendHexBytes(path.getBytes(StandardCharsets.UTF_8), new StringBuilder()).toString());
        }

        this.path = path;
        this.lowerCased = lowerCased;
    }

// -Properties -------------------------------------------------------------------------------------------------------

    /**
     * Returns the path this object represents. return the path represented by this object
     */
    @Override
    public final String toString() {
        return path;
    }

    /**
     * Returns the hash code of this object. return a hash code for this repository path
     */
    @Override
    public final int hashCode() {
        return path.hashCode();
    }

    /**
     * Compares this repository path with the given object. param obj the object to compare to return true if the given
     * object is equal to this object; false otherwise;
     */
    @Override
    public final boolean equals(@Nullable final Object obj) {
        // Equality and hashing use only the path string, so a lower-cased key equals an ordinary
        // path with the same text.
        if (obj == null || obj.getClass() != this.getClass()) {
            return false;
        }
        final UnixPath that = (UnixPath) obj;
        return this.path.equals(that.path);
    }

    public boolean isRoot() {
        // By the constructor invariant the only path of length 1 is "/".
        return path.length() == 1;
    }

    /**
     * Returns the first component of this path
     */
    @Nullable
    public UnixPath firstComponent() {
        if (isRoot()) {
            return null;
        }

        // For "/a/b" the first slash after index 0 is at 2, giving "/a"; for "/a" there is none
        // and the whole path is returned.
        final int idxSlash = path.indexOf('/', 1);
        final int beginIndex = idxSlash > 0 ? idxSlash : path.length();
        return new UnixPath(path.substring(0, beginIndex), false);
    }

    /**
     * Returns the last name element of this path, i.e. the substring after the final slash. return the name element of
     * this path
     */
    @NotNull
    public final String getName() {
        final int i = path.lastIndexOf('/');
        if (i < 0) {
            return path;
        }
        return path.substring(i + 1);
    }

    /**
     * Returns the path represented by this object.
     */
    @NotNull
    public final String getPath() {
        return path;
    }

    /**
     * Returns the parent of this path object. In the case of the root path {@code null} is returned.
     */
    @Nullable
    public final UnixPath getParent() {
        if (isRoot()) {
            return null;
        }

        int i = path.lastIndexOf('/');
        if (i == 0) {
            return ROOT;
        }

        return new UnixPath(path.substring(0, i), false);
    }

    @NotNull
    public final UnixPath requireParent() {
        return Assertions.checkNotNull(getParent());
    }

    /**
     * Returns this path without it's leading slash
     */
    @NotNull
    public String withoutLeadingSlash() {
        return path.substring(1);
    }

    public boolean isAncestorOf(@NotNull final UnixPath descendant) {
        // A descendant needs at least one more character than this path, so a path is never its
        // own ancestor.
        if (descendant.path.length() < path.length() + 1) {
            return false;
        }

        if (!descendant.path.startsWith(path)) {
            return false;
        }

        // Prevents "/ab" from counting as below "/a"; for the root, the trailing slash alone
        // suffices.
        return path.endsWith("/") || descendant.path.charAt(path.length()) == '/';
    }

    public boolean isSameOrAncestorOf(@NotNull final UnixPath descendant) {
        return isAncestorOf(descendant) || equals(descendant);
    }

    @Nullable
    public UnixPath relativeTo(@NotNull final UnixPath ancestorPath) {
        if (ancestorPath.isRoot()) {
            return this;
        }

        // Guarantee that the paths end in a slash so we can be sure that elements are matched fully
        final String pathString = SlashUtils.ensureTrailingSlash(path);
        final String ancestorPathString = SlashUtils.ensureTrailingSlash(ancestorPath.path);

        if (!pathString.startsWith(ancestorPathString)) {
            return null;
        }

        if (pathString.length() == ancestorPathString.length()) {
            return ROOT;
        }

        // For "/a/b/" below "/a/" the substring from index 2 is "/b/"; removing the final slash
        // gives "/b".
        final String relative = pathString.substring(ancestorPathString.length() - 1);
        return new UnixPath(relative.substring(0, relative.length() - 1), false);
    }

    /**
     * Like {@link #relativeTo(UnixPath)}, but asserts that this path lies below the given ancestor.
     */
    @NotNull
    public UnixPath requireRelativeTo(@NotNull final UnixPath ancestorPath) {
        return Assertions.checkNotNull(relativeTo(ancestorPath));
    }

    /**
     * Returns the elements of this path.
     */
    @NotNull
    public String[] getSegments() {

        if (path.length() == 1) {
            return new String[0];
        }

        // Counts slashes after the first: "/a/b" has one, giving two segments.
        int count = 1;
        for (int i = 1; i < path.length(); i++) {
            if (path.charAt(i) == '/') {
                count++;
            }
        }

        String[] segments = new String[count];

        int beginIndex = 1;
        int endIndex = 1;
        int segmentIndex = 0;

        for (; endIndex < path.length(); endIndex++) {
            if (path.charAt(endIndex) == '/') {
                segments[segmentIndex] = path.substring(beginIndex, endIndex);
                beginIndex = endIndex + 1;
                segmentIndex++;
            }
        }

        // The last segment has no slash after it; by the invariant beginIndex < endIndex here
        // unless the path is root.
        if (beginIndex != endIndex) {
            segments[segmentIndex] = path.substring(beginIndex, endIndex);
        }

        return segments;
    }

    @NotNull
    public String toRelativeString() {
        if (isRoot()) {
            return ".";
        }
        return path.substring(1);
    }

// -Other functions --------------------------------------------------------------------------------------------------

    @NotNull
    public UnixPath toLowerCaseKey() {
        if (lowerCased) {
            return this;
        }
        return new UnixPath(path.toLowerCase(), true);
    }

// -Helper functions -------------------------------------------------------------------------------------------------

    private static boolean isWellFormed(@NotNull String path) {
        if (!path.startsWith("/")) {
            return false;
        }
        return !TextUtils.containsSubstring(path, "//");
    }

}
