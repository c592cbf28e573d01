package norterex;

/**
 * GMDOC LogEnvironment.
 */
public class LogEnvironment implements ActionFactory2 {
}
