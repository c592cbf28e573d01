package norterex;

/**
 * Base class of base actions; extended by AcceleratorSaver, AcceleratorTask, ActionTask2 and others.
 */
public abstract class BaseAction2 {
}
