package norterex;

/**
 * GMDOC LogStatusIcons.
 */
public class LogStatusIcons {
}
