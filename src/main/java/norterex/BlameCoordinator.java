package norterex;

/**
 * A blame coordinator, as used by BlameViewPanel.
 */
public class BlameCoordinator {
}
