/*
 * Boolean setting, off by default and applied without a restart, that BitbucketConfigBase reads
 * through one static instance in isIgnoreSubDomains.
 */
package norterex;

import com.miratra.q.core.prop.QPropDescB;

final class IgnoreSubDomainsProperty extends com.miratra.q.core.prop.@QPropDescB(
		key = "hostingProvider.ignoreSubDomainsForConfigurationDetection",
		def = false,
		needsRestart = false,
		desc = "When detecting a Hosting Provider configuration for a given repository, ignore subdomains. " +
				"For example, this will match `https://gitlab.site.com` with `git@site.com`") BooleanProperty {
}
