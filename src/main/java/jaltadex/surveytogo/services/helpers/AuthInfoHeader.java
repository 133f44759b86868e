/*
 * Holds the server's refusal message, set once when built and returned unchanged by
 * GetErrorMessage.
 */
package jaltadex.surveytogo.services.helpers;

/**
 * Why the server refused a call.
 */
public class AuthInfoHeader
{
	private final String mErrorMessage;

	public AuthInfoHeader(String inErrorMessage)
	{
		mErrorMessage = inErrorMessage;
	}

	public String GetErrorMessage()
	{
		return mErrorMessage;
	}
}
