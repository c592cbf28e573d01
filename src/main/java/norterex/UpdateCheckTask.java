package norterex;

import java.io.IOException;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Check for a newer version: holds what the check is made with, and hands its outcome (the newer
 * version, a single update item, messages and a survey, or the error) to the subclass.
 */
public abstract class UpdateCheckTask {

	protected final boolean forceUpdate;
	@NotNull
	protected final ConnectionTimeouts connectionTimeouts;
	@NotNull
	protected final ProxyCredentials proxyCredentials;
	@NotNull
	protected final Map<String, String> defines;
	@NotNull
	protected final UpdateInfo2 updateInfo;
	@NotNull
	protected final DialogParent dialogParent;

	protected UpdateCheckTask(boolean forceUpdate, @NotNull ConnectionTimeouts connectionTimeouts, @NotNull ProxyCredentials proxyCredentials,
			@NotNull Map<String, String> defines, @NotNull UpdateInfo2 updateInfo, @NotNull DialogParent dialogParent) {
		this.forceUpdate = forceUpdate;
		this.connectionTimeouts = connectionTimeouts;
		this.proxyCredentials = proxyCredentials;
		this.defines = defines;
		this.updateInfo = updateInfo;
		this.dialogParent = dialogParent;
	}

	/**
	 * Receives the outcome of the check made at the URL; error is set when it failed.
	 */
	protected abstract void onCheckResult(URL url, @Nullable UpdateInfo updateInfo, @Nullable UpdateDetails item,
			@Nullable List<UpdateMessage> messages, @Nullable SurveyConfig feature, @Nullable IOException error);
}
