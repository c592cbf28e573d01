package norterex;

/**
 * Theme colors.
 */
public interface ThemeColors2 {
}
