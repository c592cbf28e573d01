/*
 * Fixed texts for the push dialogs; the default action label is the same text as the push label.
 */
package norterex;

public class PushStrings
{
  public static String getForcePushLabel()  { return "Force push (and create a new remote head or branch, if necessary)"; }

  public static String getPushLabel()  { return "Push"; }

  public static String getDefaultPushLabel()  { return getPushLabel(); }
}
