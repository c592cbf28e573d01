package norterex;

/**
 * Base class of abstract node trees; extended by BaseNodeRendererFactory, CollapseAllAction, CollapseSelectedAction and others.
 */
public abstract class AbstractNodeTree {
}
