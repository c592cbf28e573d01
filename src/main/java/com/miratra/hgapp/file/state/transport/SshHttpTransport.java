/*
 * Configures SSH sessions for a child process. For each session, configureEnv sets up the
 * environment for the SdSshMain entry point with the port and install layout, adds an error file,
 * and points GIT_SSH at a helper script tagged with the session id. addDefaults sets the ui.ssh
 * property to that same script.
 */
package com.miratra.hgapp.file.state.transport;

import com.miratra.dvcs.transport.ssh.SdSshMain;
import com.miratra.dvcs.transport.ssh.SessionListener;
import com.miratra.dvcs.transport.ssh.SshSessionHandler;

import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.DialogParent;
import norterex.InstallLayout;
import norterex.ItemObserver;
import norterex.SshContextProvider;

public final class SshHttpTransport extends SshSessionHandler
{
    private final int port;
    private final InstallLayout repo;

    public SshHttpTransport( int port, @NotNull SessionListener listener, @NotNull ItemObserver model,
                             @NotNull SshContextProvider config, @NotNull InstallLayout repo, @Nullable DialogParent progress )
    {
        super( listener, model, config, progress );
        this.port = port;
        this.repo = repo;
    }

    @Override
    protected void configureEnv( String sessionId, @NotNull Map env )
    {
        setupEnvironment( SdSshMain.class, port, repo, env );
        setupErrorFile( repo, env );
        // GIT_SSH and ui.ssh name the same script, so both client paths reach the same helper.
        env.put( "GIT_SSH", scriptName( "smartssh" ) );
        // Lets the helper tell the parent which session it belongs to.
        env.put( "norterex_intern_sshId", sessionId );
    }

    @Override
    public void addDefaults( @NotNull Map props )
    {
        props.put( "ui.ssh", scriptName( "smartssh" ) );
    }
}
