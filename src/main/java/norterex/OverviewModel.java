package norterex;

/**
 * Model of overview.
 */
public class OverviewModel {
}
