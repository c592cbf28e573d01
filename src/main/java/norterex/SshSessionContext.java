package norterex;

/**
 * Ssh session context.
 */
public class SshSessionContext {
}
