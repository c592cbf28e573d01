package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Identifies a remote node. Name and URI both use the remote's description, but equality uses the
 * remote object itself.
 */
public class RemoteNodeKey implements NodeKey {

    private final NamedItem remote;

    RemoteNodeKey(@NotNull NamedItem remote) {
        this.remote = remote;
    }

    @Override
    public String getName() {
        return this.remote.getDescription();
    }

    @Override
    public String getUri() {
        return "remote://" + this.remote.getDescription();
    }

    @Override
    public final String toString() {
        return this.getUri();
    }

    @Override
    public final int hashCode() {
        return this.remote.hashCode();
    }

    @Override
    public final boolean equals(Object other) {
        if (other == null || other.getClass() != this.getClass()) {
            return false;
        }
        var otherKey = (RemoteNodeKey) other;
        return Objects.equals(this.remote, otherKey.remote);
    }
}
