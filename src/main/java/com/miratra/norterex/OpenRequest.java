package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.OpenTarget2;

/**
 * Request to open a project, a log, a blame or a file, given on the command line or handed on to
 * the instance already running: what to open, its path and the commit to show first.
 */
public final class OpenRequest {

	@NotNull
	private final OpenTarget2 target;
	@Nullable
	private final String path;
	@Nullable
	private final String anchorCommit;

	public OpenRequest(@NotNull OpenTarget2 target, @Nullable String path, @Nullable String anchorCommit) {
		this.target = target;
		this.path = path;
		this.anchorCommit = anchorCommit;
	}

	@NotNull
	public OpenTarget2 getTarget() {
		return target;
	}

	@Nullable
	public String getPath() {
		return path;
	}

	/**
	 * The commit to select first, e.g. given with --commit; null for the default.
	 */
	@Nullable
	public String getAnchorCommit() {
		return anchorCommit;
	}

	@Override
	public String toString() {
		return target + " " + path + (anchorCommit != null ? " @" + anchorCommit : "");
	}
}
