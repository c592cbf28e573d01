package norterex;

/**
 * Windows.
 */
public interface Windows {
}
