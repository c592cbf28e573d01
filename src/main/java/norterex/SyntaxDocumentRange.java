/*
 * A final ChainList subtype whose constructor calls the no-argument super constructor.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class SyntaxDocumentRange extends ChainList {
  public SyntaxDocumentRange(@NotNull ThreeWayMerge merge) {
    super();
  }
}
