package norterex;

/**
 * Base class of add on license actions; extended by CommitViewFactory.
 */
public abstract class AddOnLicenseAction {
}
