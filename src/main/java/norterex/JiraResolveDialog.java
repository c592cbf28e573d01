package norterex;

/**
 * GMDOC JiraResolveDialog.
 */
public class JiraResolveDialog {
}
