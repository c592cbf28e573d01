package norterex;

/**
 * Base class of abstract ref actions; extended by CreateBranchCommand and CreateTagCommand.
 */
public abstract class AbstractRefAction {
}
