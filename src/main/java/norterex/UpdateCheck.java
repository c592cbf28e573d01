package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Random;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creates the update check information and the updater.
 */
public class UpdateCheck
{
	public static UpdateController createUpdater( ItemObserver observer, TaskContext context, Restarter restarter, UpdateInfo2 updateInfo, CredentialStore credentialsStore, TrialState trialState )
	{
		BuildInfo4 buildInfo = BuildInfo4.getInstance();

		// Trial builds read the changelog file with the -eap suffix.
		String changelogUrl = "http://www.vendor.example/app/changelog" + (BuildInfo4.getInstance().isTrial() ? "-eap" : "") + ".txt";

		SurveyContext surveyContext = new SurveyContext( null, buildInfo, updateInfo.getPolicy(), updateInfo.getSource(), new PassphraseProviderFactory( credentialsStore ), context );
		// The URL ends at an empty build= parameter, so a build value has to be appended before
		// use.
		String downloadUrl = "http://www.vendor.example/app/autoupdated?id=" + hashedId( trialState ) + "&build=";
		UpdateChecker policy = new UpdateChecker( observer, restarter, changelogUrl, downloadUrl, surveyContext, null );

		return new UpdateController( policy, updateInfo, null, surveyContext, context, "http://vendor.example/updates/app/latest-" + BuildInfo4.getInstance().getVersion() );
	}

	public static String hashedId( @Nullable TrialState trialState )
	{
		// A null trial state or id becomes empty, then is truncated and padded with '0' to ten
		// characters.
		return TextUtils.padAt( TextUtils.truncate( TextUtils.nullToEmpty( trialState != null ? trialState.getUserId() : null ), 10 ), 10, 0, '0' );
	}

	/**
	 * The check task: asks the update server at the info's address, with the defines as query
	 * parameters. The server answers with the newer build it offers as {@code key=value} lines
	 * ({@link Properties}): {@code version}, {@code build} and {@code date} (yyyy-MM-dd), optionally
	 * {@code url} (release notes), {@code message}, {@code download} (its manifest) and
	 * {@code size}; an answer without a version means that no newer build is offered. The listener
	 * gets the build, if any, and then onComplete, or onError alone; a manual check tells it on the
	 * UI thread, where its dialogs are built.
	 */
	@NotNull
	public static Runnable createCheck( boolean manual, @NotNull ConnectionTimeouts timeouts, @NotNull ProxyCredentials credentials, @NotNull Map<String, String> defines, @NotNull UpdateCheckListener listener, @NotNull UpdateInfo2 info, @Nullable DialogParent parent )
	{
		// Runs on the caller's thread and blocks on the network; only the listener calls move to
		// the UI thread.
		return () -> {
			Properties reply = new Properties();
			UpdateInfo newer;
			try
			{
				StringBuilder query = new StringBuilder();
				// Each define adds "&key=value" with both parts UTF-8 encoded, e.g. a="b c" adds
				// "&a=b+c"; the info URL must already carry a query.
				for( Map.Entry<String, String> define : defines.entrySet() ) {
					query.append( '&' ).append( URLEncoder.encode( define.getKey(), "UTF-8" ) ).append( '=' ).append( URLEncoder.encode( define.getValue(), "UTF-8" ) );
				}
				URL url = new URL( info.getUrl() + query.toString() );
				try( InputStream in = FileUtils2.openInputStream( ProxyConnections.createConnection( url, timeouts, info.getSource(), credentials, true ) ) ) {
					// Read as UTF-8, not the ISO-8859-1 that Properties.load on a stream would
					// use.
					reply.load( new InputStreamReader( in, StandardCharsets.UTF_8 ) );
				}
				newer = parseReply( reply );
			}
			catch( IOException e )
			{
				Runnable error = () -> listener.onError( "Checking for updates failed.", e );
				if( manual )
					UiThread.syncExec( error );
				else
					error.run();
				// Returning here keeps onComplete from following onError.
				return;
			}
			// The offered build, if any, reaches the listener before onComplete.
			Runnable result = () -> {
				if( newer != null )
					listener.onUpdateInfo( newer );
				listener.onComplete();
			};
			if( manual )
				UiThread.syncExec( result );
			else
				result.run();
		};
	}

	/**
	 * The newer build the reply offers, or null if it offers none.
	 */
	@Nullable
	static UpdateInfo parseReply( @NotNull Properties reply ) throws IOException
	{
		String version = reply.getProperty( "version" );
		// Without a version there is no newer build, whatever other keys are present.
		if( version == null )
			return null;
		try
		{
			// A missing build defaults to empty, which Integer.parseInt rejects, so build is
			// required in practice.
			String build = reply.getProperty( "build", "" );
			// A missing date fails to parse; SimpleDateFormat is lenient and ignores trailing
			// text, so loose dates still pass.
			Date date = new SimpleDateFormat( "yyyy-MM-dd" ).parse( reply.getProperty( "date", "" ) );
			String notes = reply.getProperty( "url" );
			String download = reply.getProperty( "download" );
			// The size defaults to -1; a bad download address throws MalformedURLException, which
			// is already an IOException and is not wrapped.
			RemoteResource manifest = download != null ? new RemoteResource( new URL( download ), Integer.parseInt( reply.getProperty( "size", "-1" ) ) ) : null;
			return new UpdateInfo( Integer.parseInt( build ), version, build, date, notes != null ? new URL( notes ) : null, null, reply.getProperty( "message" ), manifest );
		}
		catch( ParseException | NumberFormatException e )
		{
			// Parse errors become IOException so the check reports them through onError like
			// network failures.
			throw new IOException( "Invalid reply: " + e.getMessage(), e );
		}
	}

	/**
	 * Creates the update check information, assigning a user id first if none is set.
	 *
	 * @param trialState    to get the user id from
	 * @param bugReportInfo to get the bug report enabled status from
	 * @param updateSource  sent as the source of the request
	 */
	@NotNull
	public static UpdateInfo2 createCheck( TrialState trialState, ReportSource bugReportInfo, UpdateSettings updateSettings, HttpProxySettings httpSettings, String updateSource )
	{
		// Has to run before hashedId so a newly assigned id is sent.
		ensureId( trialState );

		BuildInfo4 buildInfo = BuildInfo4.getInstance();

		String type = "checking";
		String edition = FREE;

		String hashedId = hashedId( trialState );

		BlockSplit blockSplit = new BlockSplit(
			CompactNumber.parse( "4nY-iCH<O-tXFRt-lOBIX-0iBIv-xLMem-nFKf4-fS48i-P5eM1-FFRq<-q6MWi-BbBoF-f6urL-<d6YB-avfUK-oQUdr-F<XpE-eJIfH-Fprmc-SW>kT-yAO2m-51vD1-vvN9R-o8oT6-NQoH>-CJGq2-8dt68-19kqZ-dGYOX-Lp04G-D6a5t-kobXo-F3t3Z-XXJgZ-f98U5-nECQA-9Zab9-UzHOu-BHmYh-S9tyU-OYCcB-ZBNmF-HMrFG-M9F6o-Mjqz0-WqHuv-9jCFB-UCIb9-tF7gb-j0t7g-XFHWK-b>aaO-0zgss-jRji>-UKex9-t0NfM-<7b3Q-8DtnC-ykBHn-etxqO-QANz3-8BGAJ-7JI7N-PV55g-fwiED-2GYCv-cbgnc-<8pNq-DR4C6-e43GP-fmDy7-nkcJR-HoNi3-QEnlb-Hllo<-mnQJr-2N9M3-s3mGb-pAXiM-kEEf8-IVOTG-sCsmE-gA<qW-26Xpk-g84Ig-Fb3yB-N6d4E-tyx4u-AuZYs-o9b23-PUK4b-7yZ6H-5Sk8v-i0DhC-lS>pM-yDv7u-AXx99-dqCnM-mhQ3n-KUsmT-KkhME-NLGMO-72LU9-ugmpj-YnHL1-pooT6-JB88i-gjTZ9-rwkrp-7m>ua-YVblC-3cuLi-5hLJa-qnrdB-EY>wH-xiRnW-qDVWE-5CVB5-J4PW2-P<TAI-XfOiw-mkiyT-O4CHa-2<1DF-lgUk1-qYOX8-uIX2y-rA2z<-LmQMh-DyDl0-jblcx-trA1M-yDhmD-L<kzJ-aVKoW-bTVpf-wPy7Z" ),
			CompactNumber.parse( "3<-EcUAR-jUJnw-0xIJ6-mW2dy-GmTUq-Uaeye-0<bvM-b10ll-M2YWm-L5roU-thkVX-adi0q-XJOIY-ODfXF-XA>3N-sczc9-epjS1-0mjRj-SJMUO-1y3PW-aSOXe-6uVtO-HDMyE-CEQki-vNnGV-BAoIf-hOvdI-gff10-Ev<Iy-UUNbR-5BQG3-mM4U>-O7eot-yevRM-LlXZR-5Ichy-62wHx-r2x6>-ptWES->oFXY-dtXaf-Qxtwf-2FLO<-IKmj>-IohR0-zPuTi-UQ7w0-DQqpK-kRC1R-WEzv2-zwhrN-pDVD0-BndqP-lR8Sj-j7KG6-0R3S>-lJz5p-wDtqv-yl9Pk->7zVH-B7Zsx-YOfkN->ZrdL-iPLkH-NdH4a-3dbXS-YUf3f-gFGpB" )
		);

		URL url = buildUrl( edition, hashedId, buildInfo, bugReportInfo, updateSource );
		Set<String> tags = new HashSet<>();
		// Windows is tagged "win"; other systems use their OperatingSystem2 name.
		tags.add( OperatingSystem2.current == OperatingSystem2.WIN32 ? "win" : OperatingSystem2.current.getName() );
		tags.add( "update-check-v2" );
		// For example build 1234 gives the tag "build-1234".
		tags.add( "build-" + buildInfo.getBuildNumber() );
		tags.add( "version-" + buildInfo.getDisplayedVersion() );

		return new UpdateInfo2( url, buildInfo, edition, tags, hashedId, AppLocations.getSecondaryPath(), updateSettings, httpSettings, type, blockSplit );
	}

	/**
	 * Ensure that a user id is set.
	 * The id is a truncated hash of the optional value, or a random number if there is none or hashing fails.
	 *
	 * @param trialState for getting/setting the user's id
	 */
	private static void ensureId( @NotNull TrialState trialState )
	{
		// An existing id is never replaced.
		if( trialState.getUserId() != null )
			return;

		String optionalValue = AppLocations.getOptionalValue();
		String id = null;
		if( optionalValue != null )
			try
			{
				// SHA-1 bytes read as a signed number, made positive and written in base 32;
				// getBytes uses the platform default charset.
				id = new BigInteger( FileUtils2.sha1Digest( new ByteArrayInputSource( optionalValue.getBytes() ) ) )
					.abs().toString( 32 );
				id = TextUtils.truncate( id, 12 );
				if( id.startsWith( "0" ) )
					id = "1" + id.substring( 1 );
			}
			catch( NoSuchAlgorithmException | NumberFormatException | IOException ignored )
			{
			}

		// 'x' is not a base-32 digit, so a fallback id never matches a hashed one; e.g.
		// 1234567890123 gives "x12345678901".
		if( id == null )
			id = "x" + TextUtils.truncate( String.valueOf( Math.abs( new Random().nextLong() ) ), 11 );

		trialState.setUserId( id );
	}

	@NotNull
	private static URL buildUrl( @NotNull String edition, @NotNull String id, @NotNull BuildInfo4 buildInfo, @NotNull ReportSource reportSource, @NotNull String updateSource )
	{
		try
		{
			StringBuilder builder = new StringBuilder();
			builder.append( "http://www.vendor.example/app/autoupdate?type=" );
			appendEncoded( edition, builder );
			builder.append( "&version=" );
			appendEncoded( buildInfo.getDisplayedVersion(), builder );
			builder.append( "&build=" );
			appendEncoded( String.valueOf( buildInfo.getBuildNumber() ), builder );
			builder.append( "&os=" );
			appendEncoded( SystemProps.osName, builder );
			builder.append( "&osv=" );
			appendEncoded( SystemProps.osVersion, builder );
			builder.append( "&java=" );
			appendEncoded( JavaVersionCheck.getJavaVersion(), builder );
			builder.append( "&bugtraces=" );
			// With the debug menu enabled the value reads "debugging-on" or "debugging-off".
			if( Debug.isDebugMenuEnabled() )
				appendEncoded( "debugging-", builder );
			appendEncoded( reportSource.isSelected() ? "on" : "off", builder );
			// With hideId set, the id parameter is left out entirely.
			if( !Debug.hideId )
			{
				builder.append( "&id=" );
				appendEncoded( id, builder );
			}
			builder.append( "&source=" );
			appendEncoded( updateSource, builder );
			return new URL( UpdateController.resolveUrl( builder.toString() ) );
		}
		catch( MalformedURLException | UnsupportedEncodingException e )
		{
			// not expected
			throw new RegistrationException( e );
		}
	}

	/**
	 * A null value appends nothing, leaving the parameter name with an empty value.
	 */
	private static void appendEncoded( @Nullable String in, @NotNull StringBuilder output ) throws UnsupportedEncodingException
	{
		if( in == null )
			return;
		output.append( URLEncoder.encode( in, "UTF-8" ) );
	}

	private static final String FREE = "free";
}
