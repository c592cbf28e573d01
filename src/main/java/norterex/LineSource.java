package norterex;

/**
 * GMDOC LineSource.
 */
public interface LineSource {
}
