package norterex;

/**
 * Filter for not.
 */
public class NotFilter {
}
