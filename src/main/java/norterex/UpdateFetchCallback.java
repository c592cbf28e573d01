/*
 * Collects one update check's result into three holders that checkForUpdate reads after the run.
 * These are the reported UpdateInfo, a flag that any response or completion arrived, and an error
 * pair of text and IOException. Every callback except onError sets the flag, and the message, item
 * and feature callbacks also delegate to the base listener.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

final class UpdateFetchCallback extends NullUpdateCheckListener {
    final NonNullValueHolder fetched;
    final ValueHolder2 versionHolder;
    final ValueHolder2 errorHolder;

    UpdateFetchCallback(NonNullValueHolder fetched, ValueHolder2 versionHolder, ValueHolder2 errorHolder) {
        this.fetched = fetched;
        this.versionHolder = versionHolder;
        this.errorHolder = errorHolder;
    }

    @Override
    public void onUpdateInfo(@NotNull UpdateInfo version) {
        fetched.setValue(true);

        versionHolder.setValue(version);
    }

    @Override
    public void onMessage(@NotNull UpdateMessage fileOrDir) {
        fetched.setValue(true);
        super.onMessage(fileOrDir);
    }

    @Override
    public void onUpdateItem(@NotNull UpdateDetails item) {
        fetched.setValue(true);
        super.onUpdateItem(item);
    }

    @Override
    public void onFeature(@NotNull SurveyConfig feature) {
        fetched.setValue(true);
        super.onFeature(feature);
    }

    @Override
    public void onError(@NotNull String text, @NotNull IOException error) {
        // The flag is left untouched here, so checkForUpdate returns this recorded error rather
        // than replacing it with "Unknown error".
        errorHolder.setValue(new BlockSplit(text, error));
    }

    @Override
    public void onComplete() {
        fetched.setValue(true);
    }
}
