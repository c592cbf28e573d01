package norterex;

/**
 * Parent shell.
 */
public class ParentShell {
}
