package norterex;

/**
 * GMDOC LogState.
 */
public class LogState extends RefsNodeView {
}
