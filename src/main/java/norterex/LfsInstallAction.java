package norterex;

/**
 * GMDOC LfsInstallAction.
 */
public class LfsInstallAction {
}
