package norterex;

/**
 * The state of a log view: its selection, its coloring and the listeners of their changes.
 */
public class LogState extends RefsNodeView {
}
