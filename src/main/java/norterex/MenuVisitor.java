package norterex;

/**
 * GMDOC MenuVisitor.
 */
public abstract class MenuVisitor extends ItemVisitor {
}
