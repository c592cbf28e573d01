package norterex;

/**
 * A color scheme that is told about the graph it colors.
 */
public interface GraphConsumer extends CommitGraphColorScheme {
    void setGraph(final AbstractGraph graph);

    /**
     * Called once the scheme's colors are set up for a new table. The schemes here take all their
     * colors from the theme in initColors and have nothing more to load.
     */
    default void load() {
    }
}
