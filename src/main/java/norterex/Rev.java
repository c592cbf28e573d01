package norterex;

/**
 * Rev.
 */
public class Rev {
}
