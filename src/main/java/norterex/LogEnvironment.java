package norterex;

/**
 * What the actions of a log window need: its refresh, the application context and the ref
 * settings.
 */
public class LogEnvironment implements ActionFactory2 {
}
