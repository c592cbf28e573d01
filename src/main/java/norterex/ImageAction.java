package norterex;

/**
 * An action that is shown with an image, e.g. as a button in the About panel.
 */
public abstract class ImageAction {
}
