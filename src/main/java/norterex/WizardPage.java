package norterex;

/**
 * Base of every wizard page.
 */
public abstract class WizardPage {
}
