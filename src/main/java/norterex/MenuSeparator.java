package norterex;

/**
 * GMDOC MenuSeparator.
 */
public class MenuSeparator {
}
