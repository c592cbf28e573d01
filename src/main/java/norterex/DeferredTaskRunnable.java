/*
 * Defers work: when run, it installs an OpenCommitsOperation for the stored items and listener as
 * the task queue's runner.
 */
package norterex;

import java.util.List;

final class DeferredTaskRunnable implements Runnable {

	final ViewActionContext app;
	final List items;
	final RemoteCatalog listener;

	DeferredTaskRunnable(final ViewActionContext app, final List list, final RemoteCatalog listener) {
		this.app = app;
		items = list;
		this.listener = listener;
	}

	@Override
	public void run() {
		app.getTaskQueue().setRunner(new OpenCommitsOperation(items, listener));
	}
}
