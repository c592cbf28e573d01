package norterex;

import java.util.Date;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Carries out what the update check decides: shows messages and upgrade prompts and reports download progress and the outcome.
 */
public interface UpdateDialogListener {

	boolean isEnabled();

	boolean isEligible(@NotNull String version, @NotNull Date releaseDate);

	void showMessage(int minorBuild, @NotNull String version, @Nullable String message, @Nullable String url, @Nullable Runnable downloadAction, @NotNull UpdateSettings settings);

	void showUpgradePrompt(@NotNull String majorBuild, @NotNull String version, @NotNull String message, @NotNull String url, @Nullable String downloadAction, @NotNull UpdateSettings settings);

	void showOptionalUpgrade(@NotNull String urlSuffix, @NotNull String version, @NotNull String message, @Nullable String downloadUrl, @NotNull UpdateSettings settings);

	void showErrorDialog(@NotNull SurveyConfig survey, @NotNull UpdateSettings settings);

	void onDownloadStarted(@NotNull String version, int build);

	void onProgress(@NotNull String version, int build, int percent);

	void onDownloadFinished(@NotNull String version, @NotNull String targetPath, int build, boolean updateRequired);

	void notifyVersionUpgradeRequired(@NotNull String firstPart, @NotNull String version, int build);

	void reportOutcome(@NotNull UpdateOutcome outcome, @NotNull String version, @NotNull String error);
}

