/*
 * One entry of a ref node's trailing text, which apply appends to the attributes.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface RefVisitor {
  void apply(@NotNull HgRefNode node, @NotNull TextAttributes attrs);
}
