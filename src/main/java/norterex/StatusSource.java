package norterex;

/**
 * Status source.
 */
public interface StatusSource extends WindowStateProvider {
}
