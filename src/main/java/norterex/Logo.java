package norterex;

/**
 * GMDOC Logo.
 */
public class Logo {
}
