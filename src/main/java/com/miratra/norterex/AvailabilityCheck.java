/*
 * Cancellation check that reports cancelled once the license manager's current license is
 * cancelled or TrialState allows use for the owner's list settings, both read again on every call.
 */
package com.miratra.norterex;

import norterex.Cancellable;
import norterex.LicenseManager;
import norterex.TrialState;

class AvailabilityCheck implements Cancellable
{
    final LicenseManager repository;
    final AppSettings2 owner;

    AvailabilityCheck( AppSettings2 owner, LicenseManager repository )
    {
        this.owner = owner;
        this.repository = repository;
    }

    @Override
    public boolean isCancelled()
    {
        return repository.getLicense().isCancelled()
                || TrialState.isAllowed( owner.settings.getListSettings(), repository.getLicense() );
    }
}
