package norterex;

/**
 * Task that handles new create.
 */
public class NewCreateTask {
}
