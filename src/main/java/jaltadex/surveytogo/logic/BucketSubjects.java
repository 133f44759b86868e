/*
 * Supplies the element factory and collection name that the generic XML collection needs, and
 * copies its rows into an array of exactly the right size.
 */
package jaltadex.surveytogo.logic;

import jaltadex.surveytogo.services.helpers.XMLSerializableCollection;

/**
 * The package's subject-to-bucket rows.
 */
public class BucketSubjects extends XMLSerializableCollection<BucketSubject>
{
	@Override
	protected BucketSubject CreateNewObject()
	{
		return new BucketSubject();
	}

	@Override
	public String GetCollectionName()
	{
		return "BucketSubjects";
	}

	@Override
	public BucketSubject[] GetArray()
	{
		return toArray(new BucketSubject[size()]);
	}
}
