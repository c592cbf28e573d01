package norterex;

/**
 * A data stream wrapper.
 */
public class DataStreamWrapper {
}
