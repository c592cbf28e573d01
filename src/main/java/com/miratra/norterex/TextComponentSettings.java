/*
 * Supplies text and diff components with their settings and keeps registered editor groups in step
 * with font changes. The constructor subscribes a SettingsChangeHandler to the
 * "settings.preferences.textcomponents" event, which calls notifyListeners. That pushes the
 * current font settings into every group added through addGroup and refreshes it.
 */
package com.miratra.norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;

import norterex.BackgroundProvider;
import norterex.ColorScheme2;
import norterex.DiffPanelProvider;
import norterex.DiffTitleFormatter;
import norterex.DisplayColorScheme;
import norterex.EditorGroup;
import norterex.EventBus;
import norterex.NameFormatter;
import norterex.PostChangeBehaviorHolder;
import norterex.SearchReplaceState;
import norterex.TaskContext;
import norterex.SettingsHolder;

final class TextComponentSettings implements DiffPanelProvider {

	private final TaskContext context;
	private final SettingsHolder settings;
	/**
	 * Raw list of EditorGroup instances; notifyListeners casts each element back.
	 */
	private final List listeners;

	public TextComponentSettings(TaskContext context, SettingsHolder settings, EventBus eventBus) {
		this.listeners = new ArrayList();
		this.context = context;
		this.settings = settings;
		eventBus.addListener("settings.preferences.textcomponents", new SettingsChangeHandler(this));
	}

	@Override
	public TaskContext getSettings() {
		return context;
	}

	@Override
	public BackgroundProvider getSettingsProvider() {
		// getSettingsProvider and getModel return the same actions object under two interface
		// types.
		return settings.getActions();
	}

	@Override
	public PostChangeBehaviorHolder getModel() {
		return settings.getActions();
	}

	/**
	 * Two titles read like "left vs. right"; when only one side has a title, that one is used
	 * alone, and with none the title is empty.
	 */
	@Override
	@NotNull
	public DiffTitleFormatter getTitleFormatter() {
		return (leftTitle, rightTitle) -> leftTitle == null ? (rightTitle == null ? "" : rightTitle)
				: rightTitle == null ? leftTitle : leftTitle + " vs. " + rightTitle;
	}

	@Override
	public ColorScheme2 createWidget(Display display) {
		return DisplayColorScheme.create(settings.getColors(), display);
	}

	@Override
	public void addGroup(EditorGroup viewGroup) {
		// The group gets the current fonts at once, so it need not wait for the next settings
		// event. Adding a group twice makes it notified twice, and removeGroup drops only one
		// occurrence.
		viewGroup.setModel(settings.getFontSettings());
		listeners.add(viewGroup);
	}

	@Override
	public void removeGroup(EditorGroup viewGroup) {
		listeners.remove(viewGroup);
	}

	@Override
	public SearchReplaceState getSearchState() {
		return settings.getActions().getSearchState();
	}

	@Override
	public int getSearchLimit() {
		return settings.getActions().getSearchLimit();
	}

	@Override
	public @NotNull NameFormatter getDiffState() {
		return settings.getSyntaxHighlighting();
	}

	final void notifyListeners() {
		// Groups must not be added or removed from within refresh, because the ArrayList iterator
		// used here is fail-fast.
		for (Object listener : listeners) {
			final EditorGroup viewGroup = (EditorGroup) listener;
			viewGroup.setModel(settings.getFontSettings());
			viewGroup.refresh();
		}
	}
}
