/*
 * Contract for starting an import from an optional location into an optional directory, with a
 * caller-chosen action for a missing repository.
 */
package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract interface ImportHandler
{
  public abstract void runImport(@Nullable String location, @NotNull MissingRepositoryAction missingRepositoryAction, @Nullable File directory, @NotNull DialogParent parent);
}
