/*
 * Carries only a subject's ID, fixed at construction.
 */
package jaltadex.surveytogo.logic;

/**
 * The identity of a stored subject, without its answers.
 */
public class SubjectHeader
{
	public final int SubjectID;

	public SubjectHeader(int inSubjectID)
	{
		SubjectID = inSubjectID;
	}
}
