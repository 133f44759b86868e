/*
 * Collection of User objects read and written under a Users element, with CreateNewObject giving
 * each new entry and GetArray an exactly sized copy.
 */
package jaltadex.surveytogo.services.proxy;

import jaltadex.surveytogo.services.helpers.XMLSerializableCollection;

/**
 * The users table of a server package.
 */
public class Users extends XMLSerializableCollection<User>
{
	@Override
	protected User CreateNewObject()
	{
		return new User();
	}

	@Override
	public String GetCollectionName()
	{
		return "Users";
	}

	@Override
	public User[] GetArray()
	{
		return toArray(new User[size()]);
	}
}
