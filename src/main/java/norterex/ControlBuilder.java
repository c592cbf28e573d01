package norterex;

/**
 * A control builder.
 */
public interface ControlBuilder {
}
