/*
 * Contract for objects that can give a non-null text description of themselves.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface Describable {

  @NotNull
  public String describe();
}
