package norterex;

/**
 * GMDOC JoinFactory.
 */
public class JoinFactory {
}
