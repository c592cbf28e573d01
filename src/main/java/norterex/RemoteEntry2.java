package norterex;

/**
 * TODO_DOC
 */
public class RemoteEntry2 {
}
