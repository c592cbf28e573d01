package norterex;

/**
 * Remote list.
 */
public class RemoteList {
}
