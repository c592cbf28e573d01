/*
 * Base checked exception that carries an optional detail text and a retryable flag besides message
 * and cause. Constructors differ in where the detail comes from: given directly, taken from a
 * DetailedIOException cause, or built from the cause's description. Only the message-and-detail
 * constructors set retryable; all others leave it false.
 */
package norterex;

import java.net.UnknownHostException;

import org.jetbrains.annotations.Nullable;

public class NorteRexException
  extends Exception {

	//*** Constructor

	public NorteRexException()
	{
		detail = null; }

	public NorteRexException(String message)
	{
		super(message);

		detail = null; }

	public NorteRexException(String message, @Nullable Throwable t) {
		super(message, t);

		// Here the cause's description becomes the detail, while the message is kept as given.
		detail = t != null ? describe(t) : null; }

	public NorteRexException(Throwable t, @Nullable String detail)
	{
		super(describe(t), t);

		this.detail = detail; }

	public NorteRexException(Throwable t, String message, @Nullable String detail) {
		super(message, t);

		this.detail = detail; }

	public NorteRexException(Throwable t)
	{
		super(describe(t), t);

		detail = t instanceof DetailedIOException ?
		       ((DetailedIOException)t).getDetail() :
		       null; }

	public NorteRexException(String message, String detail) {
		this(message, detail, false); }

	public NorteRexException(String message, String detail, boolean isRetryable)
	{
		super(message);

		this.detail = detail;

		this.retryable = isRetryable; }

	//*** Detail

	/**
		A more detailed description of the error.
	**/
	public @Nullable String getDetail() {
		return detail; }

	//*** Retryable

	public boolean isRetryable()
	{
		return retryable; }

	//*** Helper Functions

	private static String describe(Throwable t) {

		// An UnknownHostException message is wrapped into a sentence, e.g. example.org gives
		// Unknown host 'example.org'.; other causes keep their own message, which may be null.
		if(t instanceof UnknownHostException) {
			return new StringBuilder()
				.append("Unknown host '")
				.append(t.getMessage())
				.append("'.")
				.toString(); }

		return t.getMessage(); }

	//*** Attributes

	private		boolean		retryable;
	private final	String		detail;
}
