/*
 * The same as BucketSubjects but for Bucket rows, read and written under the name Buckets.
 */
package jaltadex.surveytogo.logic;

import jaltadex.surveytogo.services.helpers.XMLSerializableCollection;

/**
 * The quota buckets of a package or of a bucket file.
 */
public class Buckets extends XMLSerializableCollection<Bucket>
{
	@Override
	protected Bucket CreateNewObject()
	{
		return new Bucket();
	}

	@Override
	public String GetCollectionName()
	{
		return "Buckets";
	}

	@Override
	public Bucket[] GetArray()
	{
		return toArray(new Bucket[size()]);
	}
}
