package norterex;

/**
 * A command job.
 */
public abstract class CommandJob {
}
