package norterex;

/**
 * Base of every wizard page base.
 */
public abstract class WizardPageBase {
}
