/*
 * Creates a GitExecutable from a throw flag and a dialog parent.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface ResultFactory {
  GitExecutable create(boolean doThrow, @NotNull DialogParent dialogParent);
}
