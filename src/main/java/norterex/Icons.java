package norterex;

/**
 * GMDOC Icons.
 */
public class Icons {
}
