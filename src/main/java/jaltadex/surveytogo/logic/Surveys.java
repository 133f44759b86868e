package jaltadex.surveytogo.logic;

import jaltadex.surveytogo.services.helpers.XMLSerializableCollection;

public class Surveys extends XMLSerializableCollection<Survey>
{
	private static final long serialVersionUID = 1L;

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
