package norterex;

/**
 * GMDOC LayoutBuilder.
 */
public class LayoutBuilder {
}
