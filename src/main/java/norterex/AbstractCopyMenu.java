package norterex;

/**
 * Base class of abstract copy menus; extended by AnnotatePeer.
 */
public abstract class AbstractCopyMenu {
}
