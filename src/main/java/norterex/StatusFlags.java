package norterex;

/**
 * Status flags.
 */
public class StatusFlags {
}
