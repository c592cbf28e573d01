package norterex;

/**
 * GMDOC MenuItemStructure.
 */
public class MenuItemStructure {
}
