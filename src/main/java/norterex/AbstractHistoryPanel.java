package norterex;

/**
 * Base class of abstract history panels; extended by DiffEditorBase.
 */
public abstract class AbstractHistoryPanel {
}
