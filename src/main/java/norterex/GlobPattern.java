/*
 * Matches paths against a gitignore-style glob through JGit's PathMatcher, which is built lazily
 * on the first match. A glob that ends in a dangling escape, or that JGit rejects, sets invalid;
 * after that, matches returns false for every path and no further build is attempted.
 */
package norterex;

import org.eclipse.jgit.errors.InvalidPatternException;
import org.eclipse.jgit.ignore.IMatcher;
import org.eclipse.jgit.ignore.internal.PathMatcher;
import org.eclipse.jgit.ignore.internal.Strings;

class GlobPattern extends PathPattern {
    private final String glob;
    private IMatcher matcher;
    private boolean invalid;

    public GlobPattern(String glob) {
        this.glob = glob;
        this.matcher = null;
        this.invalid = false;
    }

    @Override
    public boolean matches(String path) {
        return this.invalid ? false : this.matchesWith(this.getMatcher(), path);
    }

    @Override
    public boolean matchesAll() {
        // Because this returns false, RuleIndex keeps glob patterns in its unanchored list.
        return false;
    }

    private IMatcher getMatcher() {
        if (this.matcher == null) {
            this.matcher = this.createMatcher(this.glob);
        }

        return this.matcher;
    }

    private boolean matchesWith(IMatcher m, String path) {
        return m == null ? false : m.matches(path, false, false);
    }

    private IMatcher createMatcher(String glob) {
        if (!this.invalid) {
            // An odd number of trailing backslashes leaves a dangling escape.
            int trailingBackslashes = 0;

            // The scan counts only the unbroken run of backslashes at the end, so backslashes
            // earlier in the glob are not counted.
            for(int i = glob.length() - 1; i >= 0 && glob.charAt(i) == '\\'; --i) {
                ++trailingBackslashes;
            }

            if (trailingBackslashes % 2 == 1) {
                this.invalid = true;
            }
        }

        if (this.invalid) {
            return null;
        } else {
            try {
                boolean dirOnly = Strings.isDirectoryPattern(glob);
                // For a directory pattern, trailing whitespace and slashes are stripped and the
                // directory-only flag is passed to the matcher instead, so build/ becomes build
                // with dirOnly true.
                if (dirOnly) {
                    glob = Strings.stripTrailingWhitespace(glob);
                    glob = Strings.stripTrailing(glob, '/');
                }

                return PathMatcher.createPathMatcher(glob, '/', dirOnly);
            } catch (InvalidPatternException e) {
                this.invalid = true;
                return null;
            }
        }
    }
}
