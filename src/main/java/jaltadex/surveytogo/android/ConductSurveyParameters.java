package jaltadex.surveytogo.android;

/**
 * What the end of an interview asks of the screen that started it.
 */
public class ConductSurveyParameters
{
	/** the screen closes */
	public boolean retVal;
}
