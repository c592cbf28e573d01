/*
 * Decides which working-tree and index details the log shows, from the working-tree/index mode
 * setting and the current status.
 */
package norterex;

class ReferenceDetailsProvider implements DetailsProvider {
    private final CurrentRefHolder refHolder;
    private final WtIndexSettings wtSettings;

    public ReferenceDetailsProvider(final CurrentRefHolder refHolder, final WtIndexSettings wtSettings) {
        this.refHolder = refHolder;
        this.wtSettings = wtSettings;
    }

    @Override
    public LogDetails getDetails() {
        final WtIndexMode mode = this.wtSettings.getMode();
        // With no mode set, the current status is not read and the default details are returned.
        if (mode == null) {
            return LogDetails.DEFAULT;
        }
        final StatusModel sd = this.refHolder.getCurrent();
        if (mode == WtIndexMode.permanent) {
            // Permanent mode turns both flags on, whatever the counts are.
            return new LogDetails(true, true, sd);
        }
        Assertions.check(mode == WtIndexMode.ondemand);
        // On demand, each flag is set only when there are changes. For example, 0 working-tree
        // changes, 2 submodule changes and 0 index changes give (true, false).
        return new LogDetails(sd.getWtModCount() > 0 || sd.getInSubmoduleModCount() > 0, sd.getIndexModCount() > 0, sd);
    }
}
