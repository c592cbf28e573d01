package norterex;

/**
 * An action sink, as passed to CommandOutputManager and JiraPushAction.
 */
public interface ActionSink {
}
