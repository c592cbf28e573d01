/*
 * Holds the view and window flags plus a lazily created FilterState, and persists them through
 * ValueWriter and ValueReader. Reading uses each field's current value as the default, so a key
 * missing from the data leaves that field unchanged. Two fields also fall back to a second key
 * when their own key is absent.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class RefSettings implements Persistable {
	/**
	 * Defaults: tracked branches, grouping, gravatars and hosting provider start on;
	 * special-commit commands, multiple windows per location and main-window mode start off.
	 */
	private boolean includeTrackedBranches = true;
	private boolean groupCommitsByBranch = true;
	private boolean loadGravatars = true;
	private boolean allowCommandsOnSpecialCommits = false;
	private boolean enableHostingProvider = true;
	private boolean allowMultipleWindowsForSameLocation = false;
	private boolean logMainWindow = false;
	private FilterState filterConfiguration;

	public RefSettings() {
		Checks.check();
	}

	public boolean isIncludeTrackedBranches() {
		return includeTrackedBranches;
	}

	public void setIncludeTrackedBranches(boolean value) {
		includeTrackedBranches = value;
	}

	public boolean isGroupCommitsByBranch() {
		return groupCommitsByBranch;
	}

	public void setGroupCommitsByBranch(boolean value) {
		groupCommitsByBranch = value;
	}

	public boolean isLoadGravatars() {
		return loadGravatars;
	}

	public void setLoadGravatars(boolean value) {
		loadGravatars = value;
	}

	public boolean isAllowCommandsOnSpecialCommits() {
		return allowCommandsOnSpecialCommits;
	}

	public void setAllowCommandsOnSpecialCommits(boolean allow) {
		allowCommandsOnSpecialCommits = allow;
	}

	public boolean isEnableHostingProvider() {
		return enableHostingProvider;
	}

	public void setEnableHostingProvider(boolean value) {
		enableHostingProvider = value;
	}

	public boolean isAllowMultipleWindowsForSameLocation() {
		return allowMultipleWindowsForSameLocation;
	}

	public void setAllowMultipleWindowsForSameLocation(boolean allowMultipleWindowsForSameLocation) {
		this.allowMultipleWindowsForSameLocation = allowMultipleWindowsForSameLocation;
	}

	/**
	 * Whether the Log window serves as the main window.
	 */
	public boolean isLogMainWindow() {
		return logMainWindow;
	}

	public void setLogMainWindow(boolean value) {
		logMainWindow = value;
	}

	public FilterState getFilterConfiguration() {
		// Created on first request, so this getter never returns null even though the field starts
		// unset.
		if (filterConfiguration == null) {
			filterConfiguration = new FilterState();
		}
		return filterConfiguration;
	}

	@Override
	public void writeTo(@NotNull ValueWriter data) throws DataException {
		data.putBoolean("includeTrackedBranches", includeTrackedBranches);
		data.putBoolean("groupCommitsByBranch", groupCommitsByBranch);
		data.putBoolean("loadGravatars", loadGravatars);
		data.putBoolean("allowCommandsOnSpecialCommits", allowCommandsOnSpecialCommits);
		data.putBoolean("enableHostingProvider", enableHostingProvider);
		data.putBoolean("allowMultipleWindowsForSameLocation", allowMultipleWindowsForSameLocation);
		data.putBoolean("logMainWindow", logMainWindow);
		// Writes the field directly rather than through the getter, so nothing is created here
		// when the getter was never called.
		data.putPersistable("filterConfiguration", filterConfiguration);
	}

	@Override
	public void readFrom(@NotNull ValueReader data) throws DataException {
		includeTrackedBranches = data.getBoolean("includeTrackedBranches", includeTrackedBranches);
		groupCommitsByBranch = data.getBoolean("groupCommitsByBranch", groupCommitsByBranch);
		loadGravatars = data.getBoolean("loadGravatars", loadGravatars);
		// Without "allowCommandsOnSpecialCommits", the value is the negation of
		// "restrictOperationsOnSpecialCommits", whose default is the negated current value; with
		// neither key and current false, restrict defaults to true and allow stays false.
		allowCommandsOnSpecialCommits = data.getBoolean("allowCommandsOnSpecialCommits", !data.getBoolean("restrictOperationsOnSpecialCommits", !allowCommandsOnSpecialCommits));
		// Without "enableHostingProvider", the "enableGitHub" key is used, and the current value
		// is used when both are absent.
		enableHostingProvider = data.getBoolean("enableHostingProvider", data.getBoolean("enableGitHub", enableHostingProvider));
		allowMultipleWindowsForSameLocation = data.getBoolean("allowMultipleWindowsForSameLocation", allowMultipleWindowsForSameLocation);
		logMainWindow = data.getBoolean("logMainWindow", logMainWindow);
		// The stored state replaces the field when present; otherwise the field keeps its value,
		// which may still be null.
		filterConfiguration = (FilterState) data.getPersistable("filterConfiguration", filterConfiguration);
	}
}
