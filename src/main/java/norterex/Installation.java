package norterex;

/**
 * GMDOC Installation.
 */
public class Installation {
}
