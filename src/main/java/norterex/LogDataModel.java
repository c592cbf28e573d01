package norterex;

/**
 * GMDOC LogDataModel.
 */
public interface LogDataModel extends DataModel {
}
