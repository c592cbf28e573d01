package norterex;

/**
 * A block type, as used by ConnectorUpdater.
 */
public class BlockType {
}
