package norterex;

/**
 * Dialog for rebase todo.
 */
public class RebaseTodoDialog {
}
