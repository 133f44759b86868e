/*
 * A list of Subject objects read from and written to a Subjects XML collection, with lookup by
 * local ID.
 */
package jaltadex.surveytogo.logic;

public class Subjects extends SurveyObjectCollection<Subject>
{
	/** null when no subject has that ID */
	public Subject GetBySubjectID(int inSubjectID)
	{
		// A linear scan that returns the first subject with the given ID.
		for (Subject subject : this)
		{
			if (subject.getID() == inSubjectID)
			{
				return subject;
			}
		}
		return null;
	}

	@Override
	protected Subject CreateNewObject()
	{
		return new Subject();
	}

	@Override
	public String GetCollectionName()
	{
		return "Subjects";
	}

	@Override
	public Subject[] GetArray()
	{
		return toArray(new Subject[size()]);
	}
}
