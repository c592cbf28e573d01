/*
 * Icons subclass with an empty static register method; calling it has no effect.
 */
package norterex;

public final class MercurialSupport extends Icons
{
	public static void register() {}
}
