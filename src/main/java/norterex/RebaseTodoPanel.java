package norterex;

/**
 * Panel that shows rebase todo.
 */
public class RebaseTodoPanel {
}
