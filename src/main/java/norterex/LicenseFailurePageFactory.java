/*
 * Builds the failure dialog for one failed request, taking the message from the holder and the
 * proxy settings and parent window from the requesting task; LicenseRequestTask reads the chosen
 * button code through getOption.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class LicenseFailurePageFactory extends DialogTask
{
	final ValueHolder2<String> result;
	final int attempt;
	final LicenseRequestTask owner;

	LicenseFailurePageFactory(LicenseRequestTask owner, ValueHolder2<String> result, int attempt)
	{
		this.owner = owner;
		this.result = result;
		this.attempt = attempt;
	}

	@NotNull
	@Override
	protected BaseDialog createDialog()
	{
		return new LicenseFailureDialog("License", result.getValue(), attempt, owner.parent, LicenseRequestTask.getRegisterUrl(), owner.proxyConfig, owner.credentials);
	}
}
