package norterex;

/**
 * Status source impl.
 */
public class StatusSourceImpl implements StatusSource {
}
