/*
 * UpdateCheckListener that reacts to no event, for callers that need a listener but want nothing
 * done. Each callback still enforces its @NotNull arguments, so passing null throws
 * IllegalArgumentException even though the call otherwise has no effect.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;

public class NullUpdateCheckListener implements UpdateCheckListener {

    @Override
    public void onUpdateInfo(@NotNull UpdateInfo updateInfo) {
        if (updateInfo == null) {
            throw new IllegalArgumentException("Argument " + "0" + " for @NotNull parameter must not be null");
        }
    }

    @Override
    public void onMessage(@NotNull UpdateMessage message) {
        if (message == null) {
            throw new IllegalArgumentException("Argument " + "0" + " for @NotNull parameter must not be null");
        }
    }

    @Override
    public void onUpdateItem(@NotNull UpdateDetails item) {
        if (item == null) {
            throw new IllegalArgumentException("Argument " + "0" + " for @NotNull parameter must not be null");
        }
    }

    @Override
    public void onFeature(@NotNull SurveyConfig feature) {
        if (feature == null) {
            throw new IllegalArgumentException("Argument " + "0" + " for @NotNull parameter must not be null");
        }
    }

    /**
     * Both arguments are checked in order, so a null message is reported before a null error would
     * be.
     */
    @Override
    public void onError(@NotNull String message, @NotNull IOException error) {
        if (message == null) {
            throw new IllegalArgumentException("Argument " + "0" + " for @NotNull parameter must not be null");
        }
        if (error == null) {
            throw new IllegalArgumentException("Argument " + "1" + " for @NotNull parameter must not be null");
        }
    }

    /**
     * It takes no arguments, so it is the only callback here that does nothing at all.
     */
    @Override
    public void onComplete() {
    }
}
