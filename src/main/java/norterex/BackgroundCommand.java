package norterex;

/**
 * Base class of background commands; extended by RebaseStepRunner.
 */
public abstract class BackgroundCommand {
}
