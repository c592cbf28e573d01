package norterex;

/**
 * GMDOC LfsTrackDialog.
 */
public class LfsTrackDialog {
}
