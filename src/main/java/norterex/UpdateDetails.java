package norterex;

/**
 * Update details.
 */
public interface UpdateDetails {
}
