package norterex;

/**
 * The icons that show the state of the repositories of the log window.
 */
public class LogStatusIcons {
}
