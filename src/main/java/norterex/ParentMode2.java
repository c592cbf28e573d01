/*
 * Enumeration of four constants with no fields or methods of its own.
 */
package norterex;

public enum ParentMode2 {
   PRIMARY_PARENT_ONLY,
   UNCHANGED_PARENT_ONLY,
   UNCHANGED_AND_PRIMARY_PARENT,
   ALL_PARENTS;
}
