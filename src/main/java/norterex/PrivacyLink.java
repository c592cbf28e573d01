package norterex;

/**
 * Privacy link.
 */
public class PrivacyLink {
}
