package norterex;

/**
 * Row.
 */
public interface Row2 {
}
