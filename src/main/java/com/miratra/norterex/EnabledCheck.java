package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.ReviewLicense;
import norterex.Toggle;
import norterex.TrialState;

/**
 * On while the license allows distributed reviews; the review data is only loaded then.
 */
public class EnabledCheck implements Toggle {
    @NotNull
    private final ReviewLicense license;

    /**
     * The trial state is not asked here: the license takes it into account whenever it is
     * updated.
     */
    public EnabledCheck(@NotNull ReviewLicense license, @NotNull TrialState trialState) {
        this.license = license;
    }

    /**
     * Asks the license each time, so a license change takes effect at once.
     */
    @Override
    public boolean isOn() {
        return license.isDistributedReviewsEnabled();
    }
}
