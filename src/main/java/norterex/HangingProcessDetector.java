package norterex;

/**
 * Watches an external process that the application started and offers to stop it when it seems
 * to hang, e.g. waiting for input that never comes.
 */
public class HangingProcessDetector {
}
