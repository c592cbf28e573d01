package norterex;

/**
 * Base class of abstract environment actions; extended by AbstractStartDialog, FinishFeatureDialog, FinishReleaseDialog and others.
 */
public abstract class AbstractEnvironmentAction {
}
