/*
 * Delayed task that, when it fires, clears the owner's file table through applyTable, but only
 * while loadedSerial still names the newest update.
 */
package norterex;

import java.util.Collections;

import org.eclipse.swt.widgets.Widget;

class LogFilesTimer extends DelayedTask {
	final LogFilesUpdater owner;

	LogFilesTimer( LogFilesUpdater owner, int delayMs, boolean autoExec, Widget widget ) {
		super( delayMs, autoExec, widget );
		this.owner = owner;
	}

	@Override
	protected void onTick() {
		this.owner.applyTable( Collections.emptyList(), null, null, this.owner.loadedSerial );
	}
}
