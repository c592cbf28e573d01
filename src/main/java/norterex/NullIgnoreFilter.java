package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Ignore filter that reads no files: resolveLevel always returns null, so every directory inherits
 * the initial rules.
 */
final class NullIgnoreFilter extends IgnoreFilter {
   NullIgnoreFilter(Path rootDir, IgnoreRules initial) {
      super(rootDir, initial, null);
   }

   @Override
   @Nullable
   protected IgnoreRules resolveLevel(Path rootDir, @NotNull UnixPath level, @NotNull IgnoreRules parent) {
      return null;
   }
}
