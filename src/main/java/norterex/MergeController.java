package norterex;

/**
 * Controls the merge view of the Index Editor: its layout and its panes.
 */
public class MergeController {
}
