/*
 * Holds a node's reference path, an optional parent context and the node's file model, all fixed
 * at construction. It also holds an action target that setTarget can replace later.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class NodeContext {

    private final UnixPath ref;
    @Nullable
    private final NodeContext parent;
    @NotNull
    private final FileModel kind;

    private ActionTarget currentTarget;

    public NodeContext(@NotNull UnixPath ref, @Nullable NodeContext parent, @NotNull FileModel kind, @NotNull ActionTarget currentTarget) {
        this.ref = ref;
        this.parent = parent;
        this.kind = kind;
        this.currentTarget = currentTarget;
    }

    @Override
    public String toString() {
        // The string form is the reference path followed by Debug's description of this object.
        return ref + Debug.describe(this);
    }

    @NotNull
    public ActionTarget getTarget() {
        return currentTarget;
    }

    public void setTarget(@NotNull ActionTarget target) {
        this.currentTarget = target;
    }

    @NotNull
    public UnixPath getRef() {
        return ref;
    }

    @NotNull
    public FileModel getKind() {
        return kind;
    }
}
