/*
 * Strategy that produces a command session from a repository, an int argument and a dialog parent.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface RevisionResolver {
    @NotNull
    CommandSession resolve(@NotNull RepositoryRoot repository4, int i, @NotNull DialogParent dialogParent);
}
