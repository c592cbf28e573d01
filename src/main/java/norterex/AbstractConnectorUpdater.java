package norterex;

/**
 * Base class of abstract connector updaters; extended by LeftMergeRenderer, RightMergeRenderer and SplitColorRenderer.
 */
public abstract class AbstractConnectorUpdater {
}
