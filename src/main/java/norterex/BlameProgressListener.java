/*
 * Relays progress of a blame run to the UI. clear and finish keep a running count shared on the
 * owning BlameRunner, and update pushes each new tree to the model at most once per second.
 * Progress events are throttled to one per 300 ms unless forced, and every event reaches the UI
 * thread through dispatch or UiThread.
 */
package norterex;

class BlameProgressListener implements ProgressReporter
{
	long lastGraphUpdate;
	long lastProgressTime;
	boolean lastGraphFinished;
	final int requestId;
	final BlameRunner owner;

	BlameProgressListener(BlameRunner owner, int requestId)
	{
		this.owner = owner;
		this.requestId = requestId;
	}

	@Override public void clear() {
		synchronized(owner) {
			// Only the first of overlapping runs forces a progress event; later ones just raise
			// the count.
			++owner.runningCount;
			if(owner.runningCount != 1) {
				return;
			}
		}
		notifyProgress(true);
	}

	@Override public void showMessage(String message) {
		synchronized(owner) {
			owner.statusMessage = DialogStrings.appendEllipsis(message);
		}
		notifyProgress(false);
	}

	@Override public void finish() {
		synchronized(owner) {
			// Only the run that brings the count back to zero forces progress and fires the
			// refined event.
			--owner.runningCount;
			Assertions.check(owner.runningCount >= 0);
			if(owner.runningCount != 0) {
				return;
			}
		}
		notifyProgress(true);
		dispatch(() -> owner.eventRecorder.fireEvent("blame-structure-refined"));
	}

	@Override
	public void update(Node2 tree, CommitGraph graph, int lineCount, int structureProgressCount, final int requestId, boolean structureUpdated) {
		// If the graph changes to non-empty, make sure to update the tree.
		boolean force;
		synchronized(owner) {
			// lastGraphFinished starts false, so the event fires only when a non-empty graph
			// follows an update that saw an empty one.
			force = !graph.isEmpty() && this.lastGraphFinished;
			this.lastGraphFinished = graph.isEmpty();
		}

		if(force) {
			dispatch(() -> owner.eventRecorder.fireEvent("blame-graph-changed"));
		}

		// Update at most once per second.
		long now = System.currentTimeMillis();
		synchronized(owner) {
			// A frozen tree bypasses the throttle, so the final tree is not held back.
			if(this.lastGraphUpdate > now - 1_000L && !tree.isFrozen()) {
				return;
			}
		}

		// Must not be called while holding the tree's lock.
		Assertions.check(!Thread.holdsLock(tree));

		final int finalRequestId = this.requestId;
		UiThread.syncExecUnless(() -> {

			// Here requestId is the method parameter, which shadows the field; the field's value
			// is passed on as finalRequestId.
			if(requestId != owner.generation) {
				BlameRunner.logger.debug("Ignoring obsolete runnable #" + requestId + " for " + tree.getSource());
				return;
			}

			BlameLocation position = owner.context.getBlamePosition();
			if(position.getPath() == null) {
				BlameRunner.logger.debug("Ignoring obsolete runnable #" + requestId + " for " + tree.getSource() + " (no position configured)");
				return;
			}

			AnchoredValue anchor = tree.getSource();
			BlameLocation location = new BlameLocation
					( position.getCommit()
					, anchor.getValue()
					, position.getLine()
					, position.getFile()
			);

			owner.context.setBlameSource(tree, location, anchor, finalRequestId);
			if(structureUpdated) {
				owner.eventRecorder.fireEvent("blame-structure-refined");
			}
			owner.eventRecorder.fireEvent("blame-progress-changed");
			synchronized(owner) {
				// The time is stamped only after the tree has been applied, so dropped runnables
				// do not delay the next attempt.
				this.lastGraphUpdate = now;
			}
		}, owner.disposable);
	}

	private void notifyProgress(boolean force)
	{
		//
		// Emit at most one progress event per 300 ms, unless forced.
		//
		synchronized(this)
		{
			long now = System.currentTimeMillis();
			if (lastProgressTime > now - 300 && !force)
				return;

			lastProgressTime = now;
		}
		dispatch(() -> owner.eventRecorder.fireEvent("blame-progress-changed"));
	}

	private void dispatch(Runnable runnable) {
		if(owner.runInBackground) {
			UiThread.syncExecUnless(runnable, owner.disposable);
		} else {
			UiThread.asyncExecUnless(runnable, owner.disposable);
		}
	}
}
