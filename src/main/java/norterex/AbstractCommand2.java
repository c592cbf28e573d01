package norterex;

/**
 * Base class of abstract commands; extended by AbstractClientTask, ActionRunner, ApplicabilityTask and others.
 */
public abstract class AbstractCommand2 {
}
