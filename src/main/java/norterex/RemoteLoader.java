package norterex;

/**
 * Remote loader.
 */
public interface RemoteLoader {
}
