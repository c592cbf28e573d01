/*
 * Supplies the DotStyle used to draw the row identified by a RowKey.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface GraphColorSource {

  @NotNull
  DotStyle createRenderer( @NotNull RowKey key );

}
