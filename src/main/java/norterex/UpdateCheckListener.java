/*
 * Callbacks for the outcome of an update check. CheckResultNotifier calls either onError alone, or
 * the data callbacks followed by onComplete.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public interface UpdateCheckListener {

    void onUpdateInfo(@NotNull UpdateInfo updateInfo);

    void onMessage(@NotNull UpdateMessage message);

    void onUpdateItem(@NotNull UpdateDetails item);

    void onFeature(@NotNull SurveyConfig feature);

    void onError(@NotNull String message, @NotNull IOException error);

    void onComplete();
}
