package norterex;

/**
 * Operation that handles restart clone.
 */
public class RestartCloneOperation {
}
