package norterex;

/**
 * Base class of abstract refs panels; extended by GitLogGraph.
 */
public abstract class AbstractRefsPanel {
}
