/*
 * Looks up a node by type or lists every node; Node3 render methods receive it.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface Context {
    @Nullable
    Node3 findNode(Class type);

    @NotNull
    List getNodes();
}
