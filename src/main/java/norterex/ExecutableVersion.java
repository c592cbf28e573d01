package norterex;

/**
 * An executable version.
 */
public abstract class ExecutableVersion {
}
