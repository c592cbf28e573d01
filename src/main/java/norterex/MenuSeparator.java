package norterex;

/**
 * A separator between the items of a menu structure.
 */
public class MenuSeparator extends MenuElement {
}
