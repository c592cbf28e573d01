/*
 * Holds one status result: a path, an origin path and its FileStatus6, all required non-null.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public final class StatusEntry5 {

    private final UnixPath origin;
    private final UnixPath path;
    private final FileStatus6 status;

    public StatusEntry5(@NotNull UnixPath origin, @NotNull UnixPath path, @NotNull FileStatus6 status) {
        this.origin = origin;
        this.path = path;
        this.status = status;
    }

    @Override
    public String toString() {
        // The origin appears in parentheses only when it differs from the path, giving the path,
        // then (origin), then type = and the status label, such as untracked.
        return this.path + (!Objects.equals(this.origin, this.path) ? "(" + this.origin + ")" : "") + " type = " + this.status;
    }

    @NotNull
    public UnixPath getOrigin() {
        return this.origin;
    }

    @NotNull
    public UnixPath getPath() {
        return this.path;
    }

    @NotNull
    public FileStatus6 getStatus() {
        return this.status;
    }
}
