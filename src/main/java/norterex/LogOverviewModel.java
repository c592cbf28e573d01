package norterex;

/**
 * GMDOC LogOverviewModel.
 */
public class LogOverviewModel {
}
