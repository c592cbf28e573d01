package norterex;

/**
 * GMDOC ModifyHistoryListener.
 */
public class ModifyHistoryListener {
}
