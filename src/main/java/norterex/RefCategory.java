/*
 * Defines four fixed ref categories, each pairing a display name with a URI prefix, for use as
 * NodeKey group keys. Identity rests only on the URI prefix: equals, hashCode and toString all use
 * it, so the display name never affects comparison. The constructor is private, so new categories
 * can only be made inside this class.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Category of references, used as a group of refs.
 */
public class RefCategory implements NodeKey {

    public static final RefCategory HEAD = new RefCategory("HEAD", "head://"); //NON-NLS
    public static final RefCategory BOOKMARKS = new RefCategory("Bookmarks", "bookmarks://"); //NON-NLS
    public static final RefCategory LOCAL_BRANCHES = new RefCategory("Local Branches", "branches://");
    public static final RefCategory CLOSED_BRANCHES = new RefCategory("Closed Branches", "closed-heads://"); //NON-NLS

    private final String displayName;
    private final String uriPrefix;

    private RefCategory(@NotNull String name, @NotNull String uriPrefix) {
        this.displayName = name;
        this.uriPrefix = uriPrefix;
    }

    @Override
    public String getName() {
        return displayName;
    }

    @Override
    public String getUri() {
        return uriPrefix;
    }

    @Override
    public final String toString() {
        return getUri();
    }

    @Override
    public final int hashCode() {
        // Hashing the prefix alone keeps hashCode consistent with equals, which compares nothing
        // else.
        return uriPrefix.hashCode();
    }

    @Override
    public final boolean equals(Object obj) {
        // A null argument or one of another class is unequal; only the prefixes are compared after
        // that.
        if (obj == null || obj.getClass() != getClass()) {
            return false;
        }
        RefCategory other = (RefCategory) obj;
        return Objects.equals(this.uriPrefix, other.uriPrefix);
    }
}
