/*
 * Adds streaming reads to the XML collections. IterXml walks a UTF-8 file for each element named
 * by the element type's GetObjectName, loads it, keeps it here, and lets a handler decide whether
 * to go on.
 */
package jaltadex.surveytogo.logic;

import jaltadex.surveytogo.compatability.XmlReader;
import jaltadex.surveytogo.services.helpers.XMLSerializable;
import jaltadex.surveytogo.services.helpers.XMLSerializableCollection;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.Reader;

/**
 * A collection of survey objects that can also be read from a file one object at a time.
 */
public abstract class SurveyObjectCollection<T extends XMLSerializable> extends XMLSerializableCollection<T>
{
	public interface ObjectHandler<T>
	{
		/** false stops the reading */
		boolean ObjectReady(T inObj);
	}

	/** adds each object as it is read and hands it to the handler */
	public void IterXml(File inFile, ObjectHandler<T> inHandler) throws Exception
	{
		Reader file = new InputStreamReader(new FileInputStream(inFile), "UTF-8");
		try
		{
			XmlReader reader = new XmlReader(file);
			// A throwaway object only supplies the element name to search for.
			String name = CreateNewObject().GetObjectName();
			boolean goOn = true;
			while (goOn && reader.ReadToFollowing(name))
			{
				T obj = CreateNewObject();
				obj.LoadFromXML(reader.ReadSubtree());
				// Added before the handler runs, so the object that stops the loop is still kept;
				// objects already in the collection are not cleared.
				add(obj);
				goOn = inHandler.ObjectReady(obj);
			}
		}
		finally
		{
			file.close();
		}
	}
}
