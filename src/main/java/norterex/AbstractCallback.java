package norterex;

/**
 * Base class of abstract callbacks; extended by GitLabAddCommentCallback.
 */
public abstract class AbstractCallback {
}
