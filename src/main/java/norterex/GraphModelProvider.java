package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Provides the graph model that a commit predicate is evaluated against.
 */
public interface GraphModelProvider {

    /**
     * Creates the model that collects the walked rows, creating rows through the factory and
     * keeping those the matcher accepts.
     */
    @NotNull
    GraphModel2 createView(@NotNull NodeFactoryCreator factory, @NotNull NodeMatcher matcher);
}
