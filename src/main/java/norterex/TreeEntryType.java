/*
 * Kinds of tree entry, as returned by TreeEntry3.getType.
 */
package norterex;

public enum TreeEntryType {
  file,
  submodule
}
