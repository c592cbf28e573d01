package norterex;

/**
 * GMDOC MenuParent.
 */
public class MenuParent {
}
