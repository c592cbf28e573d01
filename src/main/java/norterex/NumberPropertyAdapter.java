package norterex;

/**
 * Number property adapter.
 */
public class NumberPropertyAdapter {
}
