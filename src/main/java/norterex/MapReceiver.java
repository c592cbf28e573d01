package norterex;

/**
 * GMDOC MapReceiver.
 */
public class MapReceiver {
}
