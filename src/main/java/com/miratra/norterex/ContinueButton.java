/*
 * Sets the shared acknowledged flag in slot zero, then closes the dialog with code 2, the same
 * code Exit uses.
 */
package com.miratra.norterex;

import norterex.UiAction;

class ContinueButton extends UiAction
{
    final VersionExpiredDialog dialog;

    ContinueButton( VersionExpiredDialog dialog, String text )
    {
        super( text );
        this.dialog = dialog;
    }

    @Override
    protected void executeAction()
    {
        dialog.acknowledged[ 0 ] = true;
        dialog.close( 2 );
    }
}
