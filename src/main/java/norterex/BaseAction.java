package norterex;

/**
 * Base class of base actions; extended by GitLabAddCommentAction.
 */
public abstract class BaseAction {
}
