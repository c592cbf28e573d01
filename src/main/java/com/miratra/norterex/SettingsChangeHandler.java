/*
 * Relays each path-change event to its TextComponentSettings, which refreshes its editor groups;
 * the set of changed paths is not looked at.
 */
package com.miratra.norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

import norterex.PathListener;

class SettingsChangeHandler implements PathListener {

	final TextComponentSettings owner;

	SettingsChangeHandler(TextComponentSettings holder) {
		owner = holder;
	}

	@Override
	public void event(@NotNull Set set) {
		owner.notifyListeners();
	}
}
