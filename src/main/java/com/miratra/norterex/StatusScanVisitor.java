/*
 * Receives the entries of one working-tree scan for StatusCommand. Every entry bumps the shared
 * counter, entries with a change are printed, and nested repositories reported through onStatus
 * are queued for a later scan. The counter array, output stream and pending list belong to the
 * caller, which reads them back after the scan.
 */
package com.miratra.norterex;

import java.io.File;
import java.io.PrintStream;
import java.util.List;

import org.jetbrains.annotations.NotNull;

import norterex.CancelAwareCallbacks;
import norterex.CancelToken;
import norterex.IndexStatusType;
import norterex.ChangedFile;
import norterex.EntryInfo;
import norterex.FileStatusType;
import norterex.StatusEntry;
import norterex.StatusFlags;

final class StatusScanVisitor extends CancelAwareCallbacks {
	final int[] counter;
	final PrintStream output;
	final List pendingDirectories;
	final File directory;

	StatusScanVisitor(CancelToken cancelToken, int[] counts, PrintStream stream, List pending, File file) {
		super(cancelToken);
		counter = counts;
		output = stream;
		pendingDirectories = pending;
		directory = file;
	}

	@Override
	public void onEntry(@NotNull ChangedFile changedFile) {
		counter[0]++;

		final StatusFlags statusFlags = changedFile.getWorkingTreeStatus();
		final EntryInfo treeState = changedFile.getIndexStatus();

		// A line is printed unless both the worktree status is an unchanged kind and an index entry
		// exists and is UNCHANGED; a missing index entry always prints.
		if (!FileStatusType.isUnchangedKind(statusFlags.getType()) || treeState == null || treeState.getType() != IndexStatusType.UNCHANGED) {
			// Each printed line is two spaces, the index symbol (a space when there is no index
			// entry), a space, the worktree code, three spaces and the path.
			final char worktree = statusFlags.getType().getCode();

			final char index;
			if (treeState != null) {
				index = treeState.getType().getSymbol();
			} else {
				index = ' ';
			}

			final StringBuilder sb = new StringBuilder();
			sb.append("  ");
			sb.append(index);
			sb.append(" ");
			sb.append(worktree);
			sb.append("   ");
			sb.append(changedFile.getPath());

			output.println(sb.toString());
		}
	}

	@Override
	public void onStatus(@NotNull StatusEntry statusEntry) {
		// The worktree path is relative to the scanned directory, so it is resolved against that
		// directory before being queued.
		pendingDirectories.add(new File(directory, statusEntry.getWorktree().getPath()));
	}
}
