/*
 * Requests a license over HTTPS for a name and email, and repeats the request while the user picks
 * Retry after a network error. Each attempt posts one encoded string and reads a success flag,
 * plus a server message on failure. The outcome is returned as a callback that shows a dialog and
 * then notifies the LicenseCallback.
 */
package norterex;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.jetbrains.annotations.NotNull;

final class LicenseRequestTask implements UpdateRequest
{
	private final static Logger2 logger = LoggerFactory.getLogger("deepgit.license");

	// internet

	private static final String licenseServer = SystemProps.getStringProperty("license.server", "www.license-server.example");
	/**
	 * Both URLs use the host from the license.server system property, with a built-in default.
	 */
	private static final String requestUrl = "https://" + licenseServer + "/deepgit/requestLicense";
	private static final String registerUrl = "https://" + licenseServer + "/deepgit/register";

	// static

	static String getRegisterUrl()
	{
		return registerUrl;
	}

	// members

	private final String name;
	private final String email;
	private final LicenseCallback listener;
	final HttpProxySettings proxyConfig;
	final ProxyCredentials credentials;
	final DialogParent parent;

	// init

	public LicenseRequestTask(String name, String email, @NotNull LicenseCallback listener, @NotNull HttpProxySettings proxyConfig, @NotNull ProxyCredentials credentials, @NotNull DialogParent parent)
	{
		this.name = name;
		this.email = email;
		this.listener = listener;
		this.proxyConfig = proxyConfig;
		this.credentials = credentials;
		this.parent = parent;
	}

	// implement UpdateRequest

	@Override
	public EdtResult run(@NotNull ProgressMonitor monitor, @NotNull CancelToken cancelToken)
	{
		// attempt starts at 0 and grows by one per Retry; the failure dialog uses it to choose its
		// buttons and its default.
		monitor.setText(DialogStrings.appendEllipsis("Requesting license at " + licenseServer));
		int attempt = 0;

		while (true)
		{
			ValueHolder2<String> failure = new ValueHolder2<>();

			monitor.setProgress(0, 1);
			try
			{
				ThreadUtils.sleepSeconds(1.0);

				ValueHolder2<String> licenseHolder = new ValueHolder2<>();
				ValueHolder2<Byte> codeHolder = new ValueHolder2<>();
				// Both timeout values are 20 000 ms.
				HttpURLConnection c = (HttpURLConnection) ProxyConnections.openConnection(new URL(requestUrl), new ConnectionTimeouts(20 * 1000, 20 * 1000), proxyConfig, credentials);

				c.setDoOutput(true);
				try (DataOutputStream out = new DataOutputStream(c.getOutputStream()))
				{
					// The payload joins the URL-encoded name, the URL-encoded email and the
					// primary application path with '&'. writeUTF throws an IOException when the
					// encoded string exceeds 65535 bytes, which leads to the failure dialog.
					out.writeUTF(URLEncoder.encode(name, StandardCharsets.UTF_8.name()) + '&' + URLEncoder.encode(email, StandardCharsets.UTF_8.name()) + '&' + AppLocations.getPrimaryPath());
					try (DataInputStream in = new DataInputStream(c.getInputStream()))
					{
						boolean successful = in.readBoolean();
						// A false flag is followed by the server's message, which becomes the
						// error dialog's text.
						if (!successful)
						{
							licenseHolder.setValue(in.readUTF());
							codeHolder.setValue(in.readByte());
						}
					}
				}

				String license = licenseHolder.getValue();
				if (license != null)
				{
					monitor.setProgress(0, 1);
					// The error dialog still links the registration page; its close handler calls
					// onOpenBrowser.
					return r -> BrowserLinkDialog.createError(
							"License",
							license,
							"Alternatively you can manually request a license from " + registerUrl + " and use this license file with Help|Register.",
							"Open Browser",
							registerUrl,
							false,
							r).show(option -> listener.onOpenBrowser());
				}

				// A true flag leads here: progress is filled, and onProceed runs from the info
				// dialog's close handler.
				monitor.setProgress(1, 1);
				ThreadUtils.sleepSeconds(0.5);
				return r -> MessageDialog.showInfo(
						"License",
						"The license file has been sent to you by email.",
						"Setup will continue now. Once you have received the license, use Help|Register.\n\nIf you do not receive the license email in the next 5 minutes, please verify that it was not blocked by your spam filter or bounced by your email server.\n",
						false,
						r).show(option -> listener.onProceed());
			}
			catch (IOException exception)
			{
				logger.error(exception.getMessage(), exception);
				failure.setValue("A problem has occurred while trying to request the license key from " + licenseServer + ".");
				monitor.setProgress(0, 1);

				// The chosen code decides the next step: Retry (8) loops with a higher attempt,
				// Register Later (4) returns onRegisterLater, and any other code, including
				// Cancel's -1, returns onCancel.
				int result = new LicenseFailurePageFactory(this, failure, attempt).getOption();
				// 8: Retry, 4: Register Later
				if (result == 8)
				{
					attempt++;
					continue;
				}
				else if (result == 4)
				{
					return r -> listener.onRegisterLater();
				}
				else
				{
					return r -> listener.onCancel();
				}
			}
		}
	}

}
