package norterex;

/**
 * Wizard page list.
 */
public class WizardPageList {
}
