package norterex;

/**
 * GMDOC MenuSeparator.
 */
public class MenuSeparator extends MenuElement {
}
