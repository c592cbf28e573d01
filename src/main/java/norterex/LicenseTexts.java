/*
 * Supplies the license wizard's display strings; each localizable one is passed as an English and
 * a Chinese variant to ReadOnlyGuard.checkNotNull, and its result is used.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

public final class LicenseTexts
{
  /**
   * Always starts with a welcome line. EXPIRED, MAINTENANCE_EXPIRED and BLOCKED each add their
   * reason and a request to register; any other status, including null, returns early with only
   * the agreement prompt and no register request.
   */
  public static String describeLicenseStatus(@Nullable LicenseStatus status)
  {
    StringBuilder text = new StringBuilder();

    String title = AppLocations.getSecondaryPath();
    text.append(ReadOnlyGuard.checkNotNull("Welcome to " + title + "!", "欢迎使用 " + title + "！"));
    text.append(" ");

    if (status == LicenseStatus.EXPIRED) {
      text.append(ReadOnlyGuard.checkNotNull("The registered license file has expired.", "注册的许可证文件已过期。"));
    } else if (status == LicenseStatus.MAINTENANCE_EXPIRED) {
      text.append(ReadOnlyGuard.checkNotNull("Your evaluation period expired.", "您的评估期已过。"));
    } else if (status == LicenseStatus.BLOCKED) {
      text.append(ReadOnlyGuard.checkNotNull("The registered license file is invalid.", "注册的许可证文件无效。"));
    } else {
      text.append(ReadOnlyGuard.checkNotNull("Confirm that you are accepting the license agreement and whether your usage will be commercial or not.", "无论您的使用是否属于商业用途，确认您接受许可协议。"));
      return text.toString();
    }

    text.append(" ");

    text.append(ReadOnlyGuard.checkNotNull("Please register the purchased license and accept the license agreement.", "请注册购买的许可证并接受许可协议"));

    return text.toString();
  }

  public static String agreementPrompt()
  {
    return ReadOnlyGuard.checkNotNull("I understand and agree to all terms and conditions of the", "我理解并同意许可协议的所有条款和条件：");
  }

  public static String agreementLink()
  {
    // The href is a placeholder; LicenseAgreementPage opens its own url from the link's listener
    // whatever the target.
    return "<a href=\"dummy\">" + ReadOnlyGuard.checkNotNull("license agreement", "许可协议") + "</a>";
  }

  public static String exitLabel()
  {
    // NO NLS
    return "Exit";
  }

  public static String licenseFileLabel()
  {
    // NO NLS
    return "License File";
  }

  public static String openBrowserLabel()
  {
    // NO NLS
    return "Open Browser";
  }

  /**
   * isRegistering takes precedence: with isRegistering true the key is "register" even when
   * evaluationExpired is true; (evaluationExpired true, isRegistering false) gives
   * "evaluationExpiredSetup" and both false give "setup".
   */
  public static String setupPageKey(boolean evaluationExpired, boolean isRegistering)
  {
    String key;
    if (isRegistering) {
      key = "register";
    } else if (evaluationExpired) {
      key = "evaluationExpiredSetup";
    } else {
      key = "setup";
    }
    return key;
  }

  /**
   * Not passed through checkNotNull, so the " License" suffix stays the same for both languages.
   */
  public static String licenseTitle()
  {
    return AppLocations.getSecondaryPath() + " License";
  }

  public static String nonCommercialLabel()
  {
    return ReadOnlyGuard.checkNotNull("Non-Commercial License", "非商业许可证");
  }

  public static String nonCommercialQuestion()
  {
    return ReadOnlyGuard.checkNotNull("Is your use non-commercial?", "于非营利目的");
  }
}
