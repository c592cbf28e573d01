package norterex;

/**
 * Base class of action visitors; extended by ToolItemFactory.
 */
public abstract class ActionVisitor extends ItemVisitor {
}
