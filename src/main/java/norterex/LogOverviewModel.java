package norterex;

/**
 * The overview model of the log window: what it shows across its repositories.
 */
public class LogOverviewModel {
}
