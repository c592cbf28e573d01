/*
 * The contract for ModelNode2.accept: visit's result chooses whether to descend, and afterVisit
 * runs after the children.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface NodeVisitor {
   VisitResult visit(@NotNull NodeCollection collection);

   void afterVisit(@NotNull NodeCollection collection);
}
