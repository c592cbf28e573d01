package norterex;

/**
 * A button bar builder, as used by DualTableChooser.
 */
public class ButtonBarBuilder {
}
