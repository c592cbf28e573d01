package norterex;

/**
 * A change sink.
 */
public abstract class ChangeSink {
}
