/*
 * Immutable reference to an index within a UnixPath revision, with a flag marking the old side.
 * toString renders the path without its leading slash, a colon, the index, and an "[old]" suffix
 * when the flag is set.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public class VersionRef {

    public static VersionRef of(UnixPath path, int index, boolean old) {
        return new VersionRef(path, index, old);
    }

    public static VersionRef ofPrevious(UnixPath path, int index, boolean old) {
        // Steps back one index but never below zero: index 5 gives 4, and both 1 and 0 give 0.
        return new VersionRef(path, Math.max(0, index - 1), old);
    }

    private final UnixPath revision;
    private final int index;
    private final boolean old;

    private VersionRef(UnixPath revision, int index, boolean old) {
        this.revision = revision;
        this.old = old;
        this.index = index;
    }

    @Override
    public String toString() {
        // Path "/src/A.java", index 3 and old give "src/A.java:3[old]".
        return this.revision.withoutLeadingSlash() + ":" + this.index + (this.old ? "[old]" : "");
    }

    @NotNull
    public UnixPath getRevision() {
        UnixPath path = this.revision;
        // Neither factory checks the path, so a null path is caught only here.
        if (path == null) {
            throw new IllegalStateException(String.format("@NotNull method must not return null"));
        } else {
            return path;
        }
    }

    public int getIndex() {
        return this.index;
    }

    public boolean isOld() {
        return this.old;
    }
}
