package norterex;

/**
 * GMDOC MenuWalker.
 */
public class MenuWalker {
}
