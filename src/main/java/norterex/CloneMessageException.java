package norterex;

/**
 * Исключение, сообщение которого служит текстом для пользователя.
 */
class CloneMessageException extends CloneException implements MessageSource {
    /**
     * The message doubles as user-facing text via message.
     */
    public CloneMessageException(String string) {
        super(string);
    }


    @Override
    public String message() {
        return getMessage();
    }
}
