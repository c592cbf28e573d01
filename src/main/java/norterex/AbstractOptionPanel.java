package norterex;

/**
 * Base class of abstract option panels; extended by SupportBranchTask.
 */
public abstract class AbstractOptionPanel {
}
