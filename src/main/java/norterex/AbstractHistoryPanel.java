package norterex;

/**
 * Base class of abstract history panels; extended by AbstractSelectionMenu, ApplyInnerLineToLeftAction, ApplyInnerLineToMiddleAction and others.
 */
public abstract class AbstractHistoryPanel {
}
