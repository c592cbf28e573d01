/*
 * Presents the owner's fingerprints map as a FingerprintStore; both methods go straight to
 * owner.fingerprints, so nothing is cached here and writes are visible to the owner at once.
 */
package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.FingerprintStore;

class PropertyStoreAdapter implements FingerprintStore
{
    final AppSettings2 owner;

    PropertyStoreAdapter( AppSettings2 owner )
    {
        this.owner = owner;
    }

    @Override
    public @Nullable String getFingerprint( @NotNull String key )
    {
        return owner.fingerprints.get( key );
    }

    @Override
    public void putFingerprint( @NotNull String storeKey, @NotNull String fingerprint )
    {
        owner.fingerprints.put( storeKey, fingerprint );
    }
}
