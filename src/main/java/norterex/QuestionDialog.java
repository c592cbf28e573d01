package norterex;

/**
 * Dialog for question.
 */
public class QuestionDialog {
}
