package norterex;

/**
 * Task that handles reveal file.
 */
public class RevealFileTask {
}
