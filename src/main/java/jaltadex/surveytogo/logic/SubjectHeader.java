package jaltadex.surveytogo.logic;

import jaltadex.surveytogo.compatability.Guid;

/**
 * The identity of a stored subject, without its answers.
 */
public class SubjectHeader
{
	public final int SubjectID;
	public final Guid SurveyID;

	public SubjectHeader(int inSubjectID, Guid inSurveyID)
	{
		SubjectID = inSubjectID;
		SurveyID = inSurveyID;
	}
}
