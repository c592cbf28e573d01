package norterex;

/**
 * A counting modal guard.
 */
public class CountingModalGuard {
}
