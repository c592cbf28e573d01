package norterex;

/**
 * The action context of a repository window: what is selected in its repositories tree, its
 * branches and its outgoing commits, and which of them has the focus. Actions registered with it
 * are told when the selection changes.
 */
public class ActionRequest extends ActionContext {
}
