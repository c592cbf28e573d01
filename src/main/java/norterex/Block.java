package norterex;

/**
 * A block, as used by ConnectorUpdater.
 */
public class Block {
}
