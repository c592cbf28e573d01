package norterex;

/**
 * GMDOC LineHistoryModel.
 */
public class LineHistoryModel {
}
