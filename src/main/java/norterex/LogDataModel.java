package norterex;

/**
 * GMDOC LogDataModel.
 */
public class LogDataModel {
}
