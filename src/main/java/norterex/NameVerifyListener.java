package norterex;

/**
 * Listener that is told about name verify.
 */
public class NameVerifyListener {
}
