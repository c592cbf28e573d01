package norterex;

/**
 * An aux color state, as used by JournalPanel.
 */
public class AuxColorState {
}
