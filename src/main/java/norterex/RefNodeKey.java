package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class RefNodeKey implements NodeKey {

    /**
     * Shared key for the master branch, which CommitGraphView adds to its roots when its local ref
     * filter is on.
     */
    public static final NodeKey DEFAULT_REF_KEY = new RefNodeKey(BranchName.master);

    private final BranchName branch;

    public static NodeKey fromRefName(@NotNull BranchName branch) {
        return new RefNodeKey(branch);
    }

    RefNodeKey(@NotNull BranchName branch) {
        this.branch = branch;
    }

    @Override
    public String getName() {
        return this.branch.getTitle();
    }

    @Override
    public String getUri() {
        // The URI prefixes the full ref name, while getName uses the short form.
        return "ref://" + this.branch.refName();
    }

    @Override
    public final String toString() {
        return this.getUri();
    }

    @Override
    public final int hashCode() {
        return this.branch.hashCode();
    }

    @Override
    public final boolean equals(Object other) {
        if (other == null || other.getClass() != this.getClass()) {
            return false;
        }
        var otherKey = (RefNodeKey) other;
        return Objects.equals(this.branch, otherKey.branch);
    }
}
