package norterex;

/**
 * A background request, as used by LogPanel.
 */
public class BackgroundRequest {
}
