package norterex;

/**
 * Action that handles review sync.
 */
public class ReviewSyncAction {
}
