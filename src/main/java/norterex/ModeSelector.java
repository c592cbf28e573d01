package norterex;

/**
 * GMDOC ModeSelector.
 */
public class ModeSelector {
}
