package norterex;

/**
 * Base class of action callbacks; extended by AccountLoadTask, ApplyCommitAction, BackgroundTaskScheduler and others.
 */
public abstract class ActionCallback {
}
