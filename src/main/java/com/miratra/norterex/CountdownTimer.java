/*
 * Repeating tick that counts the dialog's Continue button down from delaySeconds and enables it
 * when time runs out.
 */
package com.miratra.norterex;

import org.eclipse.swt.widgets.Widget;

import norterex.DelayedTask;

class CountdownTimer extends DelayedTask
{
    final long startMillis;
    final VersionExpiredDialog dialog;

    CountdownTimer( VersionExpiredDialog dialog, int interval, boolean repeat, Widget widget, long start )
    {
        super( interval, repeat, widget );
        this.dialog = dialog;
        this.startMillis = start;
    }

    @Override
    protected void onTick()
    {
        long elapsedMillis = System.currentTimeMillis() - startMillis;
        // Recomputed from wall-clock time on each tick rather than counted, so late ticks do not
        // drift; with 30 seconds and 12,400 ms elapsed, 12,400 / 1000 = 12 and the label reads
        // "Continue (18)".
        long remainingSeconds = VersionExpiredDialog.delaySeconds - (elapsedMillis / 1000);
        if ( remainingSeconds <= 0 )
        {
            stop();
            dialog.continueButton.setEnabledByUser( true );
            dialog.continueButton.setName( "Continue" );
        }
        else
        {
            dialog.continueButton.setName( "Continue (" + remainingSeconds + ")" );
        }
    }
}
