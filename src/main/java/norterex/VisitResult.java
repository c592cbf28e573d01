/*
 * Tells ModelNode2.accept what to do after a node has been visited.
 */
package norterex;

public enum VisitResult {
   RECURSE,
   /**
    * Runs afterVisit without visiting the node's children.
    */
   JUST_POST_VISIT,
   SKIP;
}
