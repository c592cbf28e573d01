/*
 * Repeating task that updates a countdown button from elapsed wall-clock time.
 */
package norterex;

import org.eclipse.swt.widgets.Widget;

class CountdownTimer extends DelayedTask
{
	final long startTime;
	final UiAction button;
	final CountdownDialog dialog;

	CountdownTimer(CountdownDialog dialog, int initialDelay, boolean repeat, Widget widget, long startTime, UiAction button)
	{
		super(initialDelay, repeat, widget);
		this.dialog = dialog;
		this.startTime = startTime;
		this.button = button;
	}

	@Override protected void onTick()
	{
		// For example, countdownMillis 5000 with 4200 ms elapsed leaves 800. The label then drops
		// its seconds, the timer stops and the button is enabled.
		final long elapsed = System.currentTimeMillis() - this.startTime;
		final long remaining = (long) (this.dialog).countdownMillis - elapsed;
		this.button.setName(this.dialog.formatLabel(remaining));

		if (remaining < 1000)
		{
			this.stop();
			this.button.setEnabledByUser(true);
		}
	}
}
