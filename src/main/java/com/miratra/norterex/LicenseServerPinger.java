/*
 * Sends an optional HTTP ping to an address taken from the license.serverPing.url system property.
 * create reads that URL and the license.serverPing.method property once and builds an instance.
 * ping then fills the URL's placeholders from the app version, the license, system properties or
 * environment variables, and opens the connection through the given proxy settings. It reads the
 * response and discards it. With no URL or an unknown method the instance holds a null URL and
 * ping does nothing, and failures while parsing or sending are logged rather than thrown.
 */
package com.miratra.norterex;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.AppContext;
import norterex.AppLocations;
import norterex.FileUtils2;
import norterex.HttpProxySettings;
import norterex.License;
import norterex.Logger2;
import norterex.LoggerFactory;
import norterex.NullOutputStream;
import norterex.ProxyConnections;
import norterex.ProxyCredentials;
import norterex.SystemProps;
import norterex.TextUtils;
import norterex.VariableTemplate;

public class LicenseServerPinger {
    private static final Logger2 log = LoggerFactory.getLogger("norterex.license.serverPing");

    private final boolean post;
    private final String url;
    private final AppContext versionInfo;
    private final License license;

    @NotNull
    public static LicenseServerPinger create(AppContext versionInfo, License license) {
        // A missing property yields an inert pinger, so callers can call ping without checking
        // whether pinging is configured.
        String url = SystemProps.getStringProperty("license.serverPing.url", null);
        if (url == null) {
            return new LicenseServerPinger(false, null, versionInfo, license);
        }

        // The method is matched ignoring case, so GET or Post are accepted; when the property is
        // absent it defaults to get.
        String method = SystemProps.getStringProperty("license.serverPing.method", "get");

        boolean post;
        if ("post".equalsIgnoreCase(method)) {
            post = true;
        } else if ("get".equalsIgnoreCase(method)) {
            post = false;
        } else {
            // An unrecognised method disables pinging entirely instead of falling back to GET.
            log.error("Invalid method '" + method + "'");

            return new LicenseServerPinger(false, null, versionInfo, license);
        }

        return new LicenseServerPinger(post, url, versionInfo, license);
    }

    private LicenseServerPinger(boolean post, @Nullable String url, AppContext versionInfo, License license) {
        this.post = post;
        this.url = url;
        this.versionInfo = versionInfo;
        this.license = license;
    }

    public void ping(@NotNull HttpProxySettings proxySettings, @NotNull ProxyCredentials proxyCredentials) {
        // Null only when create found no URL or an invalid method.
        if (url == null) {
            return;
        }

        try {
            // Resolves the placeholders of the configured URL template.
            List<String> info = VariableTemplate.splitWithVariables(url, value -> {
                if ("email".equals(value)) {
                    return TextUtils.urlEncode(TextUtils.nullToEmpty(AppLocations.getOptionalValue()));
                }

                if ("norterex.version".equals(value)) {
                    // Version and build number are joined with '#' before encoding, e.g. version
                    // 1.2 and build 345 give 1.2#345.
                    return TextUtils.urlEncode(versionInfo.getVersion() + "#" + versionInfo.getBuildNumber());
                }

                if ("norterex.license".equals(value)) {
                    return TextUtils.urlEncode(TextUtils.abbreviateWith(license.getDisplayName(), 40, ""));
                }

                // Checked after the exact norterex.license name; the remainder is the license
                // property key, e.g. norterex.license.owner looks up owner, and a missing value
                // becomes an empty string.
                if (value.startsWith("norterex.license.")) {
                    return TextUtils.urlEncode(TextUtils.nullToEmpty(license.getProperties().getString(value.substring("norterex.license.".length()))));
                }

                if (value.startsWith("prop.")) {
                    return TextUtils.urlEncode(TextUtils.nullToEmpty(System.getProperty(value.substring("prop.".length()))));
                }

                if (value.startsWith("env.")) {
                    return TextUtils.urlEncode(TextUtils.nullToEmpty(System.getenv(value.substring("env.".length()))));
                }

                // Any other placeholder name resolves to an encoded question mark instead of
                // failing the ping.
                return TextUtils.urlEncode("?");
            }, null);

            // The resolved URL must come back as a single piece; any other size is logged as a
            // warning and the ping is skipped.
            if (info.size() != 1) {
                log.warn("Failed to parse " + url);
                return;
            }

            String resolvedUrl = info.get(0);
            log.info("Pinging '" + resolvedUrl + "'");
            HttpURLConnection connection;
            if (post) {
                // The query part of the URL is sent as request body.
                @SuppressWarnings("ConstantConditions") String query = new URL(resolvedUrl).getQuery();
                connection = (HttpURLConnection) ProxyConnections.openConnection(
                        new URL(resolvedUrl.substring(0, resolvedUrl.length() - query.length() - 1)),
                        proxySettings,
                        proxyCredentials);
                // Must be set before getOutputStream so the connection accepts a request body.
                connection.setDoOutput(true);

                OutputStream output = connection.getOutputStream();
                FileUtils2.copyStream(new ByteArrayInputStream(query.getBytes(StandardCharsets.UTF_8)), output);
                output.flush();
            } else {
                connection = (HttpURLConnection) ProxyConnections.openConnection(
                        new URL(resolvedUrl),
                        proxySettings,
                        proxyCredentials);
            }

            // HttpURLConnection sends the request no later than this call, so in the GET branch
            // this is what performs the ping; the body is read to its end and thrown away.
            InputStream is = connection.getInputStream();
            FileUtils2.copyStream(is, NullOutputStream.INSTANCE);
            connection.disconnect();
        } catch (ParseException | IOException e) {
            // Template parse errors and network errors both end here, so a failed ping is only
            // logged and never reaches the caller.
            log.error(e.getMessage(), e);
        }
    }
}
