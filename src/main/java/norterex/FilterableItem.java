/*
 * Combines ref resolution and log ref access with a multi-select flag.
 */
package norterex;

interface FilterableItem extends RefResolver, LogRefProvider {
  boolean isMultiSelect();
}
