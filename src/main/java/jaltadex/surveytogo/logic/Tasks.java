/*
 * Lists Task objects read from and written to a Tasks XML collection, creating a new Task for each
 * element.
 */
package jaltadex.surveytogo.logic;

import jaltadex.surveytogo.services.helpers.XMLSerializableCollection;

/**
 * The tasks table of a server package.
 */
public class Tasks extends XMLSerializableCollection<Task>
{
	@Override
	protected Task CreateNewObject()
	{
		return new Task();
	}

	@Override
	public String GetCollectionName()
	{
		return "Tasks";
	}

	@Override
	public Task[] GetArray()
	{
		return toArray(new Task[size()]);
	}
}
