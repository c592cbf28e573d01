/*
 * Manages two named perspectives, "main" and "review", whose layouts come from subclasses and
 * whose saved state lives in a shared MainReviewSettings. beforeSwitch registers fresh layouts,
 * and afterSwitch loads the stored strings into them. applyPerspective writes a serialized layout
 * back to the settings, and savePerspective records which tab is the default.
 */
package norterex;

import java.util.Objects;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

public abstract class MainReviewTabs extends PerspectiveManager {
    protected final MainReviewSettings settings;

    protected abstract DockLayout createMainContent();

    protected abstract DockLayout createReviewContent();

    protected MainReviewTabs(Composite parent, @NotNull MainReviewSettings settings) {
        super(parent);
        this.settings = settings;
    }

    @Override
    protected void beforeSwitch() {
        registerPerspective("main", createMainContent());
        registerPerspective("review", createReviewContent());
    }

    @Override
    protected void afterSwitch() {
        loadPerspective("main", settings.getMain());
        loadPerspective("review", settings.getReview());
    }

    @Override
    protected void applyPerspective(@NotNull String name) {
        // Names other than the two known ones are ignored.
        if ("main".equals(name)) {
            settings.setMain(serializePerspective(name));
        } else if ("review".equals(name)) {
            settings.setReview(serializePerspective(name));
        }
    }

    @Override
    protected void savePerspective(@NotNull String name) {
        // Any name other than "main" makes review the default the next time selectDefaultTab runs.
        settings.setMainDefault(Objects.equals(name, "main"));
    }

    public void selectDefaultTab() {
        switchPerspective(settings.isMainDefault() ? "main" : "review");
    }
}
