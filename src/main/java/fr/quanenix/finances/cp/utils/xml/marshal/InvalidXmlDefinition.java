package fr.quanenix.finances.cp.utils.xml.marshal;

/**
 * La classe nécessaire à la validation d'un document xml par rapport 
 * à un scheam xsd.
 * 
 */
public class InvalidXmlDefinition extends Exception
{

	private static final long serialVersionUID = 3905805266510165298L;
	
	/** Parent as Exception */
	private Exception parentException = null; 

	public InvalidXmlDefinition()
	{
		super();
	}

	/**
     * Initialization of exception with an Exception. 
	 * @param ex Exception 
	 */
	public InvalidXmlDefinition(Exception ex)
	{
		parentException = ex;
	}
    
    /**
     * Initialization of exception with a message. 
     * @param message the message
     */
	public InvalidXmlDefinition(String message)
	{
		super(message);
	}
	
	/**
	 * @return the parent exception if any, otherwise this exception.
	 */
	public Exception getException()
	{
		if(this.parentException != null)
		{
			return this.parentException;
		}
		return this;
	}
}
