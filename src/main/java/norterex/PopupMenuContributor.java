/*
 * Lets another object append entries to a field's popup menu.
 */
package norterex;

public interface PopupMenuContributor {
  void extendPopupMenu(MenuBuilder builder);
}
