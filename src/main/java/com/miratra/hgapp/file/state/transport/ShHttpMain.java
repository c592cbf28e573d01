/*
 * Runs in a separate JVM as the credential helper behind the HTTP extension. It takes a command
 * and a URL as arguments and reads the port and transport id from the environment. It then asks
 * the parent process over SocketProtocol either to get or to invalidate credentials for the URL.
 * Exit status 0 means success, 1 means cancelled, an unexpected reply or too few arguments, and 2
 * means an unknown command or any exception.
 */
package com.miratra.hgapp.file.state.transport;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import norterex.InjectorEnv;
import norterex.LoggerFactory;
import norterex.Logger2;
import norterex.SocketProtocol;

public final class ShHttpMain extends InjectorEnv
{

    @SuppressWarnings("boxing")
    public static void main( String[] args ) throws IOException
    {
        // Both values come from the environment before logging is set up, so a failure here is not
        // logged.
        int port = getPort();
        long httpId = parseLongEnv( "norterex_intern_httpId" );
        setupLogging( "norterex-http-hg" );
        Logger2 log = LoggerFactory.getLogger( "http-main" );
        log.info( "Asking for credentials for " + httpId + " (args=" + Arrays.asList( args ) + ")" );

        // The command and URL are both required; anything less exits with status 1.
        if( args.length < 2 )
        {
            System.exit( 1 );
            return;
        }

        String command = args[0];
        String url = args[1];

        // Strip the query part from the URL
        int idx = url.indexOf( "?" );
        if( idx >= 0 )
        {
            url = url.substring( 0, idx );
        }

        try
        {
            if( "get".equals( command ) )
            {
                // Sends the transport id so the parent can find the authenticator registered under
                // it, along with the stripped URL.
                List<String> res =
                    SocketProtocol.send( port, "get-http-credentials", 1, new String[] { String.valueOf( httpId ), "true", url, "" } );

                // An empty reply makes this get throw, which ends in the catch below with status
                // 2.
                String result = res.get( 0 );
                if( "cancelled".equals( result ) )
                {
                    log.warn( "Cancelled" );
                    System.exit( 1 );
                }
                else if( "ok".equals( result ) )
                {
                    // On "ok" the second and third reply elements are printed on separate lines
                    // for the caller to read from standard output.
                    System.out.println( res.get( 1 ) );
                    System.out.println( res.get( 2 ) );
                    System.exit( 0 );
                }
                else
                {
                    log.error( "Unexpected result: " + res );
                    System.exit( 1 );
                }
            }
            else if( "fail".equals( command ) )
            {
                // The reply is ignored; only the stripped URL is sent.
                SocketProtocol.send( port, "invalidate-http-credentials", 0, new String[] { url } );
                System.exit( 0 );
            }
            else
            {
                log.error( "Unknown command '" + command + "'." );
                System.exit( 2 );
            }
        }
        catch( Exception e )
        {
            // Covers socket failures and replies shorter than expected, such as "ok" with fewer
            // than three elements.
            log.error( e );
            System.exit( 2 );
        }
    }

}
