package norterex;

/**
 * A blame store, as used by BlameComputer.
 */
public class BlameStore {
}
