package norterex;

/**
 * GMDOC ItemVisitor.
 */
public abstract class ItemVisitor {
}
