package norterex;

/**
 * A change info.
 */
public interface ChangeInfo {
}
