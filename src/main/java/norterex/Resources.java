package norterex;

/**
 * Shared resources of the graph color sets ({@link GraphColors2}).
 */
public class Resources {

    /**
     * Releases the colors shared by the graph color sets. The graph colors come from the theme,
     * which owns and disposes them, so no shared color is held here.
     */
    public static void disposeColors() {
    }
}
