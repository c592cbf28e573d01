package norterex;

/**
 * The copy commit id toolbar action.
 */
public class CopyCommitIdToolbarAction {
}
