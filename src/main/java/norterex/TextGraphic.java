package norterex;

/**
 * Text graphic.
 */
public class TextGraphic extends GraphPart {
}
