/*
 * Builds, per create call, a composite script runner from an HTTP credential transport and an SSH
 * transport or a null runner. The secondary runner is an SshHttpTransport only when the session
 * context reports SSH as available. Otherwise the null runner's factory supplies it. The primary
 * is always a fresh HgHttpTransport. Both are combined with a new CountingModalGuard around the
 * optional dialog parent.
 */
package com.miratra.hgapp.file.state.transport;

import java.io.File;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.CompositeInjector;
import norterex.CountingModalGuard;
import norterex.DialogParent;
import norterex.NullScriptRunner;
import norterex.ScriptFactory;
import norterex.ScriptRunner;
import norterex.SshSessionContext;

public final class HgTransportFactory implements ScriptFactory
{
    private final HgTransportConfig config;
    private final SshSessionContext settings;
    private final DialogParent dialogParent;

    public static HgTransportFactory create( @NotNull HgTransportConfig config, @NotNull SshSessionContext settings, @NotNull DialogParent progress )
    {
        return new HgTransportFactory( config, settings, progress );
    }

    /**
     * No dialog parent, so dialogParent is null for every runner and guard this factory makes.
     */
    public static HgTransportFactory create( @NotNull HgTransportConfig config, @NotNull SshSessionContext settings )
    {
        return new HgTransportFactory( config, settings, null );
    }

    private HgTransportFactory( @NotNull HgTransportConfig config, @NotNull SshSessionContext settings, @Nullable DialogParent progress )
    {
        this.config = config;
        this.settings = settings;
        this.dialogParent = progress;
    }

    @Override
    public ScriptRunner create( @NotNull File tempDir, boolean useRepoSettings, @Nullable String proxyBase )
    {
        // A new guard per call, handed to the composite along with the same dialog parent.
        CountingModalGuard keepAlive = new CountingModalGuard( dialogParent );

        ScriptRunner secondaryInjector;

        if( settings.isSshAvailable() )
        {
            secondaryInjector = new SshHttpTransport( settings.getPort(), settings.getTransport(), settings.getFactory(), config, settings.getAppLocation(), dialogParent );
        }
        else
        {
            // tempDir, useRepoSettings and proxyBase are used only on this branch.
            secondaryInjector = NullScriptRunner.INSTANCE.create( tempDir, useRepoSettings, proxyBase );
        }

        // Its script file goes into settings.getDirectory(), not tempDir, and each call writes and
        // registers a new one.
        ScriptRunner primaryInjector = HgHttpTransport.create(
            settings.getContext(), config, settings.getPort(), settings.getDirectory(), settings.getAppLocation(), dialogParent );

        return new CompositeInjector( secondaryInjector, primaryInjector, settings.getHostInfo(), keepAlive, dialogParent );
    }

}
