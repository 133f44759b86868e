/*
 * A list of Survey objects read from and written to a Surveys XML collection, with CreateNewObject
 * making one for each element.
 */
package jaltadex.surveytogo.logic;

import jaltadex.surveytogo.services.helpers.XMLSerializableCollection;

public class Surveys extends XMLSerializableCollection<Survey>
{
	@Override
	protected Survey CreateNewObject()
	{
		return new Survey();
	}

	@Override
	public String GetCollectionName()
	{
		return "Surveys";
	}

	@Override
	public Survey[] GetArray()
	{
		return toArray(new Survey[size()]);
	}
}
