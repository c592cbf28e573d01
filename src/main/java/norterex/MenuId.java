package norterex;

/**
 * GMDOC MenuId.
 */
public class MenuId {
}
