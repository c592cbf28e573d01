package norterex;

/**
 * A base task host, as used by PushBranchesAction.
 */
public class BaseTaskHost {
}
