package norterex;

/**
 * Node factory creator.
 */
public class NodeFactoryCreator {
}
