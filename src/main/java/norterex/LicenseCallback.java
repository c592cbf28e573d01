/*
 * Callbacks for how the license request flow ends or continues.
 */
package norterex;

public interface LicenseCallback
{
	void onProceed();

	void onOpenBrowser();

	void onRegisterLater();

	void onCancel();
}
