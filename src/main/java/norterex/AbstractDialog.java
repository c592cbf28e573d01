package norterex;

/**
 * Base class of abstract dialogs; extended by BrowserLinkDialog, CheckboxDialog, CherryPickDialog3 and others.
 */
public abstract class AbstractDialog {
}
