package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The services an annotate window takes from the repository window it was opened from.
 */
public interface ServiceLocator {
    /** Gives the frame manager the annotate window is opened under. */
    @NotNull
    FrameContext getFrameContext();

    @NotNull
    DateFormatSource getDateFormatSource();

    /** The annotate window's text settings start as a copy of the compare editor's. */
    @NotNull
    CompareEditorSettings createCompareEditorSettings();

    /** Tells listeners about preference changes. */
    @NotNull
    EventBus getEventBus();

    @NotNull
    HistoryModel2 getHistoryModel();

    @NotNull
    PaneHost getPaneHost();
}
