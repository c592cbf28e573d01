package norterex;

/**
 * A diff window.
 */
public class DiffWindow {
}
