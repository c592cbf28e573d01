package norterex;

/**
 * A debug command that logs which repositories are open.
 */
public class LogOpenRepositoriesAction {
}
