/*
 * Stores two file locations, a default file and a last used file; the getters may return null,
 * while the setters accept only non-null files.
 */
package norterex;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface FileLocationStore
{
  @Nullable File getDefaultFile();
  void setDefaultFile( @NotNull File defaultViewFile );

  @Nullable File getLastFile();
  void setLastFile( @NotNull File lastFile );
}
