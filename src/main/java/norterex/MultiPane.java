package norterex;

/**
 * A pane that shows one of several controls at a time.
 */
public class MultiPane {
}
