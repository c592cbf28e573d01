package norterex;

/**
 * Puts the filter options of a filter bar into the popup menu of its filter field.
 */
public abstract class Configurer implements PopupMenuContributor {
}
