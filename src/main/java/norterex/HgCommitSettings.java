package norterex;

/**
 * GMDOC HgCommitSettings.
 */
public class HgCommitSettings {
}
