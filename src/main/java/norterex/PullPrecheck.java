package norterex;

/**
 * Pull precheck.
 */
public class PullPrecheck {
}
