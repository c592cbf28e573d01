/*
 * Tells CompareLoader whether to keep, configure or prefer the displayed comparison.
 */
package norterex;

public enum SelectionPreference {
   NONE,
   PREFER_DEFINED,
   PREFER_CURRENT;
}
