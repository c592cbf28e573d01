/*
 * Looks up the BlockSplit for a file, or null when there is none.
 */
package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RepositoryResolver {
  @Nullable
  BlockSplit findRepository(@NotNull File file);
}
