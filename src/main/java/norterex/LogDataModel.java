package norterex;

/**
 * The data model of the log window.
 */
public interface LogDataModel extends DataModel {
}
