package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Supplies descriptors; the returned list is never null.
 */
interface ActionProvider2 {
    @NotNull
    List createActions();
}
