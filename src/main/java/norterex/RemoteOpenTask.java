package norterex;

/**
 * Task that handles remote open.
 */
public class RemoteOpenTask {
}
