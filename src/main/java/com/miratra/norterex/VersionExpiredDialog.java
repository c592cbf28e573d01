/*
 * Warning dialog for an expired version, with a download button as the default and an Exit button.
 * With the countdown on, it adds a Continue button that stays disabled until a timer has counted
 * down delaySeconds; pressing Continue sets acknowledged[0] in the array the caller supplied.
 */
package com.miratra.norterex;

import org.eclipse.swt.widgets.Button;
import org.jetbrains.annotations.NotNull;

import norterex.IconLabel;
import norterex.OpenUrlAction;
import norterex.Debug;
import norterex.UiAction;
import norterex.ButtonRole;
import norterex.DialogParent;
import norterex.AbstractDialog;
import norterex.ButtonBar;
import norterex.MnemonicAssigner;

public final class VersionExpiredDialog extends AbstractDialog
{
    static final int delaySeconds = Debug.DEBUG_BUILD ? 3 : 30;

    private final String downloadUrl;
    private final boolean showCountdown;
    /**
     * Package-visible so CountdownTimer can rename and enable it; it is null when the countdown is
     * off.
     */
    UiAction continueButton;
    final boolean[] acknowledged;

    public VersionExpiredDialog( @NotNull String title, @NotNull String message, @NotNull String downloadUrl, boolean showCountdown, @NotNull String html, @NotNull DialogParent parent, boolean[] acknowledged )
    {
        super( IconLabel.WARNING, title, message, html, parent );
        this.downloadUrl = downloadUrl;
        this.showCountdown = showCountdown;
        this.acknowledged = acknowledged;
    }

    @Override
    protected Button createButtons( @NotNull ButtonBar bar, @NotNull MnemonicAssigner mnemonics )
    {
        OpenUrlAction downloadAction = new OpenUrlAction( "Download New Version", downloadUrl, "Open Browser", getOwner() );
        Button defaultButton = createButton( downloadAction, ButtonRole.AFFIRMATION, bar, mnemonics );
        if ( showCountdown )
        {
            continueButton = new ContinueButton( this, "Continue (" + delaySeconds + ")" );
            continueButton.setEnabledByUser( false );

            // The timer is bound to the shell and fires every 100 units with repeat on; it stops
            // itself once the remaining time reaches zero.
            long start = System.currentTimeMillis();
            CountdownTimer timer = new CountdownTimer( this, 100, true, getShell(), start );
            timer.start();

            createButton( continueButton, ButtonRole.AFFIRMATION, bar, mnemonics );
        }
        // Exit closes with code 2, as Continue does, so the caller tells the two apart through
        // acknowledged[0].
        createButton( "Exit", 2, ButtonRole.CANCEL, bar, mnemonics );
        return defaultButton;
    }
}
