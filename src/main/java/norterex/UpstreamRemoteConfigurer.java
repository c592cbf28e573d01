package norterex;

/**
 * Upstream remote configurer.
 */
public interface UpstreamRemoteConfigurer {
}
