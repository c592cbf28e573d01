/*
 * Resolves the ignore rules of each directory by loading the .gitignore file in that directory
 * under the root, with local scope, the parent's rules and the stored flag.
 */
package norterex;

import java.io.File;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class LocalIgnoreFilter extends IgnoreFilter {
   /**
    * Holds the constructor's inherit argument and is passed to every loadFile call.
    */
   final boolean local;

   LocalIgnoreFilter(Path rootDir, IgnoreRules initial, boolean inherit) {
      // The null third argument selects IgnoreFilter's package-private constructor.
      super(rootDir, initial, null);
      this.local = inherit;
   }

   @Override
   @Nullable
   protected IgnoreRules resolveLevel(Path rootDir, @NotNull UnixPath level, @NotNull IgnoreRules parent) {
      return IgnoreRules.loadFile(new File(rootDir.toFile(), level.withoutLeadingSlash() + "/" + ".gitignore"), RuleScope.LOCAL, level, parent, this.local);
   }
}
