/*
 * Supplies the Git executable, which implementations must never return as null.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface GitExecutableProvider2{


  @NotNull
  GitExecutable getGitExecutable();

}
