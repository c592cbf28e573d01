package norterex;

/**
 * Builds the layout of the log panel: adds controls with their fill and margins.
 */
public class LayoutBuilder {
}
