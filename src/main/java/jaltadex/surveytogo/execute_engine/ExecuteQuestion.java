package jaltadex.surveytogo.execute_engine;

/**
 * A question as the interview runs it.
 */
public abstract class ExecuteQuestion
{
	/** shows the message on the question; "" clears it */
	public abstract void UpdateErrorMsg(String inErrorMsg);
}
