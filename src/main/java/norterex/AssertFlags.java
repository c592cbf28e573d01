package norterex;

/**
 * An assert flags, as used by CommitTask2 and StatusCacheHolder.
 */
public class AssertFlags {
}
