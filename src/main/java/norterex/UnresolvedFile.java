/*
 * Value object for one file left unresolved by a merge. It holds the file's path plus optional
 * local, other and ancestor nodes, all stored as UnixPath. equals requires the same runtime class
 * and compares all four fields with null-safe equality. hashCode XORs the field hashes, using 0
 * for null, which keeps it consistent with equals.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class UnresolvedFile {
    private final UnixPath path;
    private final UnixPath localNode;
    private final UnixPath otherNode;
    private final UnixPath ancestorNode;

    public UnresolvedFile(@NotNull UnixPath path, @Nullable UnixPath localNode, @Nullable UnixPath otherNode, @Nullable UnixPath ancestorNode) {
        this.path = path;
        this.localNode = localNode;
        this.otherNode = otherNode;
        this.ancestorNode = ancestorNode;
    }

    @Override
    public String toString() {
        // Only the path is printed, so two entries with the same path but different nodes look
        // alike.
        return this.path.toString();
    }

    @Override
    public boolean equals(Object o) {
        // Comparing exact classes means a subclass instance never equals a base instance.
        if (o != null && o.getClass() == this.getClass()) {
            UnresolvedFile other = (UnresolvedFile)o;
            return Objects.equals(this.path, other.path)
                    && Objects.equals(this.localNode, other.localNode)
                    && Objects.equals(this.otherNode, other.otherNode)
                    && Objects.equals(this.ancestorNode, other.ancestorNode);
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // path is dereferenced without a null check, so a null path makes this throw
        // NullPointerException.
        return this.path.hashCode()
                ^ (this.localNode != null ? this.localNode.hashCode() : 0)
                ^ (this.otherNode != null ? this.otherNode.hashCode() : 0)
                ^ (this.ancestorNode != null ? this.ancestorNode.hashCode() : 0);
    }

    @NotNull
    public UnixPath getPath() {
        return this.path;
    }

    @Nullable
    public UnixPath getLocalNode() {
        return this.localNode;
    }

    @Nullable
    public UnixPath getOtherNode() {
        return this.otherNode;
    }

    @Nullable
    public UnixPath getAncestorNode() {
        return this.ancestorNode;
    }
}
