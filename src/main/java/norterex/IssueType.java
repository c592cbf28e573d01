/*
 * Classification values carried by IssueException and returned from its getKind.
 */
package norterex;

public enum IssueType {
  UNKNOWN,
  MAYBE_ISSUE4129,
  ISSUE4129,
  DETACHED_JOIN_CONSISTENCY_CHECK;
}
