package norterex;

/**
 * Node action base.
 */
public class NodeActionBase {
}
