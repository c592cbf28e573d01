package norterex;

/**
 * Base class of action supports; extended by BlameAction, CloneOperation, DeepGitAction and others.
 */
public abstract class ActionSupport {
}
