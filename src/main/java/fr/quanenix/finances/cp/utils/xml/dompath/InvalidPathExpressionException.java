/*
 * Checked exception whose four constructors pass message and cause straight to the matching
 * Exception constructors.
 */
package fr.quanenix.finances.cp.utils.xml.dompath;

/**
 * Exception est envoyé lorsque l'expression passée au parser est invalide
 * 
 */
public class InvalidPathExpressionException extends Exception
{

	/**
	 * Changing this value makes previously serialized instances fail to deserialize.
	 */
	private static final long serialVersionUID = 3256440313446021427L;

	public InvalidPathExpressionException()
	{
		super();
	}

	public InvalidPathExpressionException(String message)
	{
		super(message);
	}

	public InvalidPathExpressionException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public InvalidPathExpressionException(Throwable cause)
	{
		// Exception derives the message from cause.toString(), or leaves it null when cause is
		// null.
		super(cause);
	}
}
