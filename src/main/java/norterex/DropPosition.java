/*
 * Where a drop marker sits relative to a row: above it, on it, or below it.
 */
package norterex;

public enum DropPosition {
  before,
  at,
  after;
}
