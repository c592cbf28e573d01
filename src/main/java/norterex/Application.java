package norterex;

/**
 * An application, as used by FreeEvaluationMessage, PurchaseUpdateMessage and SettingsReadErrorMessage.
 */
public class Application {
}
