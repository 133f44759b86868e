/*
 * Pairs a survey, fixed at construction, with the subject being interviewed. UILogic sets that
 * subject when starting or locking one, and reads it back when the question form returns.
 */
package jaltadex.surveytogo.android;

import jaltadex.surveytogo.logic.Subject;
import jaltadex.surveytogo.logic.Survey;

/**
 * The survey being conducted on the device, with the subject being interviewed.
 */
public class AndroidSurvey
{
	private final Survey mSurvey;
	/**
	 * Null until UILogic sets a subject; it stays with this object until a new AndroidSurvey
	 * replaces it.
	 */
	private Subject mCurrentSubject;

	public AndroidSurvey(Survey inSurvey)
	{
		mSurvey = inSurvey;
	}

	public Survey getSurvey()
	{
		return mSurvey;
	}

	public Subject getCurrentSubject()
	{
		return mCurrentSubject;
	}

	public void setCurrentSubject(Subject inSubject)
	{
		mCurrentSubject = inSubject;
	}

	/** a trace for whoever runs the app under a debugger or emulator */
	public void DoEmulatorMessage(String inMessage)
	{
		Logger.AddDebugTrace("Emulator message: %s", inMessage);
	}
}
