package norterex;

/**
 * Paint state.
 */
public class PaintState {
}
