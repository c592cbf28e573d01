package norterex;

/**
 * A color scheme that is told about the graph it colors.
 */
public interface GraphConsumer extends ColorScheme3 {
    void setGraph(final AbstractGraph graph);
}
