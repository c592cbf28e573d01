package norterex;

/**
 * Wizard button bar.
 */
public class WizardButtonBar {
}
