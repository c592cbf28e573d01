package norterex;

/**
 * An item of a menu structure: its command, label, icon and shortcut.
 */
public class MenuItemStructure {
}
