/*
 * Compiles a pattern text into an ObjectFilter. The filter converts each tested object to a
 * UnixPath through the subclass's toPath, then matches either its last name or its path without a
 * leading slash. createObject is the factory entry point and delegates to compile.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public abstract class GlobFilterFactory implements ArgObjectFactory {
    private final ContentProvider contentProvider;
    private final boolean fullPath;

    protected abstract UnixPath toPath(Object value);

    protected GlobFilterFactory(ContentProvider contentProvider, boolean fullPath) {
        this.contentProvider = contentProvider;
        this.fullPath = fullPath;
    }

    @NotNull
    public ObjectFilter compile(String text) {
        final String pattern;
        if (!this.fullPath && Platform2.isWindows() && TextUtils.containsChar(text, '\\') && !TextUtils.containsChar(text, '/')) {
            pattern = text.replace('\\', '/');
        } else {
            pattern = text;
        }

        // A slash anywhere in the pattern makes the filter match the whole path instead of only
        // the last name.
        final boolean useFullName = this.fullPath || TextUtils.containsChar(pattern, '/');
        final NameProvider provider = (path) -> {
            UnixPath u = this.toPath(path);
            return useFullName ? u.withoutLeadingSlash() : u.getName();
        };
        TextMatcher matcher = this.contentProvider.getMatcher(this.fullPath).create(pattern);
        ObjectFilter filter = (path) -> {
            return matcher.doesMatch(provider.getName(path));
        };
        if (filter == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return filter;
        }
    }

    @Override
    @NotNull
    public Object createObject(Object arg) {
        // An argument that is not a String fails with ClassCastException.
        String text = (String)arg;
        ObjectFilter filter = this.compile(text);
        if (filter == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return filter;
        }
    }
}
