package norterex;

/**
 * Update info.
 */
public interface UpdateInfo3 {
}
