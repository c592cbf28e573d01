package norterex;

/**
 * The application's main shell.
 */
public class ApplicationShell {
}
