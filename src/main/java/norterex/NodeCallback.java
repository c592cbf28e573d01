package norterex;

import java.util.Collection;

import org.jetbrains.annotations.Nullable;

/**
 * Returns a flag from visiting a node with its children and models.
 */
public interface NodeCallback {
    public boolean visit(ManagedRepository node, Collection children, Collection models, @Nullable ManagedRepository target);
}
