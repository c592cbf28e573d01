package norterex;

/**
 * Action that handles outgoing merge request.
 */
public class OutgoingMergeRequestAction {
}
