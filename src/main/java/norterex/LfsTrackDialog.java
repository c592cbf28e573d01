package norterex;

/**
 * Asks which file patterns Git LFS should track.
 */
public class LfsTrackDialog {
}
