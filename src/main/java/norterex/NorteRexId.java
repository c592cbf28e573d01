package norterex;

/**
 * Norte rex id.
 */
public class NorteRexId {
}
