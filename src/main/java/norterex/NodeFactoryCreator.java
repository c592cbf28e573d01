package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Builds the row a graph model reports for a walked row, from the items (refs) gathered for it and
 * whether the row matched.
 */
public interface NodeFactoryCreator {

    @NotNull
    LogRow createFrom(@NotNull LogRow node, @NotNull List items, boolean matches);
}
