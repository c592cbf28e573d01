package norterex;

/**
 * An abstract panel pairs, as used by AbstractPanel.
 */
public class AbstractPanelPairs {
}
