package norterex;

/**
 * The change behavior panel.
 */
public class ChangeBehaviorPanel {
}
