package norterex;

/**
 * Remote describable.
 */
public class RemoteDescribable {
}
