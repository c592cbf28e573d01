package norterex;

/**
 * Taskbar progress.
 */
public interface TaskbarProgress {
}
