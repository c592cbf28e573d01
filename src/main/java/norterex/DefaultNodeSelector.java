package norterex;

/**
 * A default node selector.
 */
public class DefaultNodeSelector implements NodeSelector {
}
