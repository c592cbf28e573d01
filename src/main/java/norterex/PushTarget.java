/*
 * Kinds of selector that a push can be limited to.
 */
package norterex;

public enum PushTarget {
  BRANCH,
  BOOKMARK,
  REVISION
}
