/*
 * Lets a child process ask this application for HTTP credentials through a bundled Python
 * extension script. The constructor copies that script into a new numbered file in baseDir, picks
 * a random id, and registers the authenticator with the credential provider under that id.
 * addVariables puts the id, port and optional log directory into the child's environment.
 * addDefaults points the extension property at the script and names the JVM, classpath and
 * ShHttpMain entry point. finish(status) deletes the script and then unregisters, so it must run
 * only after the child process has exited.
 */
package com.miratra.hgapp.file.state.transport;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.Random;

import lombok.SneakyThrows;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.AbstractInjector;
import norterex.AppLocations;
import norterex.CancelToken;
import norterex.CredentialProvider;
import norterex.HostCredentialStore;
import norterex.DialogParent;
import norterex.FileUtils2;
import norterex.HttpAuthenticator;
import norterex.InstallLayout;
import norterex.Logger2;
import norterex.LoggerFactory;
import norterex.Platform2;
import norterex.ProcessKiller;
import norterex.ScriptRunner;
import norterex.ScriptStatus;
import norterex.SessionLookup;
import norterex.NorteRexException;
import norterex.SystemProps;

public class HgHttpTransport implements ScriptRunner
{
    private static final Logger2 LOG = LoggerFactory.getLogger( "norterex.transport.injector" );

    /**
     * Shared by all instances; each constructor draws exactly one id from it.
     */
    private static final Random   random    = new SecureRandom();

    private final File         extensionFile;
    private final int          port;
    private final CredentialProvider launcher;
    private final HttpAuthenticator connection;
    private final InstallLayout repo;
    /**
     * Sent to the child as norterex_intern_httpId and passed with connection to launcher.register,
     * so a credential request carrying this id can be matched to this transport's authenticator.
     */
    private final long         httpId;

    public static ScriptRunner create( CredentialProvider launcher, HostCredentialStore config, int port,
        File baseDir, @NotNull InstallLayout repo, @Nullable DialogParent progress )
    {
        HttpAuthenticator connection = new HttpAuthenticator( config, SessionLookup.DEFAULT, progress );
        return new HgHttpTransport( baseDir, port, launcher, connection, repo );
    }

    private HgHttpTransport( File baseDir, int port, @NotNull CredentialProvider launcher, @NotNull HttpAuthenticator connection, @NotNull InstallLayout repo )
    {
        this.port = port;
        this.launcher = launcher;
        this.connection = connection;
        this.repo = repo;
        this.httpId = Math.abs( random.nextLong() );
        // The script is written before registering, so if writing fails the exception leaves the
        // constructor and nothing is registered with launcher.
        this.extensionFile = writeExtensionScript( baseDir );
        launcher.register( getHttpId(), connection );
    }

    @SuppressWarnings("javadoc")
    @NotNull
    @Override
    public CancelToken transform( @NotNull CancelToken cancelToken )
    {
        return CancelToken.NEVER;
    }

    @Override
    public boolean isDryRun()
    {
        // Follows the authenticator's cancelled state; this class keeps no flag of its own.
        return connection.isCancelled();
    }

    @Override
    public void addVariables( @NotNull Map env )
    {
        env.put( "norterex_intern_httpId", String.valueOf( httpId ) );
        env.put( "norterex_intern_port", String.valueOf( port ) );
        // The settings directory is passed only while AbstractInjector.logInjector is set;
        // otherwise the variable is present but empty.
        env.put( "norterex_intern_logDir", AbstractInjector.logInjector ? repo.getSettingsDir().getAbsolutePath() : "" );
    }

    @Override
    public void addDefaults( @NotNull Map props )
    {
        props.put( "extensions.norterex_http", extensionFile.getAbsolutePath() );

        // Builds the path of the running JVM's launcher, for example java.home "/opt/jdk" gives
        // "/opt/jdk/bin/java", and on Windows a "\bin\java.exe" suffix instead.
        StringBuilder java = new StringBuilder();
        java.append( SystemProps.getSystemProperty( "java.home" ) );
        java.append( File.separatorChar );
        java.append( "bin" );
        java.append( File.separatorChar );
        java.append( "java" );
        if( Platform2.isWindows() )
        {
            java.append( ".exe" );
        }
        props.put( "norterex.java", java.toString() );
        // ShHttpMain reads the norterex_intern_httpId variable set in addVariables, tying the
        // launched helper back to this instance.
        props.put( "norterex.classpath", AbstractInjector.buildClasspath( getClass() ) );
        props.put( "norterex.mainClass", ShHttpMain.class.getName() );
    }

    @Override
    public void execute( @NotNull List cmd, File dir, @NotNull ProcessKiller killer )
    {
    }

    @Override
    public final void finish( @NotNull ScriptStatus status ) throws NorteRexException
    {
        // Deletion comes first; if it fails the exception is thrown and unregister is skipped, so
        // the authenticator stays registered.
        if( !extensionFile.delete() )
        {
            throw new NorteRexException( "Could not delete " + AppLocations.getSecondaryPath() + "-extension file '" +
                extensionFile.getAbsolutePath() + "'. Maybe the sub-process is still running?" );
        }

        launcher.unregister( connection );
    }

    @Override
    public void finish()
    {
    }

    protected final long getHttpId()
    {
        return httpId;
    }

    @SneakyThrows
    private File writeExtensionScript( File baseDir )
    {
        try
        {
            File script = createScriptFile( "norterex_http", baseDir );

            try( OutputStream os = new FileOutputStream( script ) )
            {
                try( InputStream in = getClass().getResourceAsStream( "/hgext/norterex_http.py" ) )
                {
                    FileUtils2.copyStream( in, os );
                }
            }

            return script;
        }
        catch( IOException e )
        {
            throw new NorteRexException( e );
        }
    }

    private static File createScriptFile( String label, File tempDir ) throws IOException
    {
        // Tries label-0.py, label-1.py and so on; createNewFile returns false for an existing
        // name, so leftovers are skipped, e.g. with norterex_http-0.py and -1.py present the
        // result is norterex_http-2.py.
        for( int counter = 0; counter < MAX_SCRIPT_COUNT; counter++ )
        {
            String fileName = label + "-" + counter + ".py";
            File file = new File( tempDir, fileName );
            if( file.createNewFile() )
            {
                LOG.debug( "Created python file " + file );
                return file;
            }
        }

        throw new IOException( "Could not create python file in " + tempDir + " (tried " + MAX_SCRIPT_COUNT +
            " times). Please check, that after exiting " + AppLocations.getSecondaryPath() + " no " + label +
            "*-files are left in the directory " + tempDir + ". To increase the max script count, " +
            "set it using the VM property " + "norterex.script.maxCount" + "." );
    }

}
