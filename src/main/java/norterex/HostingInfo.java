package norterex;

/**
 * What the application tells a hosting provider about itself.
 */
public class HostingInfo {
}
