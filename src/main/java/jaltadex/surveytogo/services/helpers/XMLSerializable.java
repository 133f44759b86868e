/*
 * Base for objects that read and write themselves as one XML element made of text child elements.
 * LoadFromXML finds the object's element, then hands each direct child to SetFieldData, or, for
 * names listed by GetNestedCollections, passes a subtree reader to LoadNestedCollection. SaveToXML
 * wraps SaveFieldsToXML in start and end tags of the same name, and the string form also ends the
 * document.
 */
package jaltadex.surveytogo.services.helpers;

import jaltadex.surveytogo.compatability.RefObject;
import jaltadex.surveytogo.compatability.XmlReader;
import jaltadex.surveytogo.compatability.XmlWriter;

import java.util.Arrays;

/**
 * An object written as one element named by GetObjectName, holding one text element per field.
 * Child elements named by GetNestedCollections are collections, handed whole to
 * LoadNestedCollection.
 */
public abstract class XMLSerializable
{
	public abstract String GetObjectName();

	public abstract void SetFieldData(String inFieldName, String inFieldValue) throws Exception;

	public abstract void SaveFieldsToXML(XmlWriter inSerializer) throws Exception;

	public abstract String[] GetNestedCollections();

	/** reads a nested collection from a reader bounded to its element */
	protected void LoadNestedCollection(String inName, XmlReader inReader) throws Exception
	{
	}

	/** reads the object from a reader that stands before or on its element */
	public void LoadFromXML(XmlReader inReader) throws Exception
	{
		// If the element is never found, nothing is set and no error is raised.
		if (!inReader.ReadToFollowing(GetObjectName()))
		{
			return;
		}
		// Only children exactly one level below the object's element count as fields; deeper
		// elements, such as a field's own content, fail the depth test and are skipped.
		int fieldDepth = inReader.getDepth() + 1;
		// A null result means no nested collections, so every child becomes a field.
		String[] nested = GetNestedCollections();
		while (inReader.next())
		{
			if (inReader.IsStartElement() && inReader.getDepth() == fieldDepth)
			{
				String name = inReader.getName();
				if (nested != null && Arrays.asList(nested).contains(name))
				{
					XmlReader collReader = inReader.ReadSubtree();
					LoadNestedCollection(name, collReader);
					// leaves the reader on the collection's end tag whatever the loader read
					while (collReader.next())
					{
					}
				}
				else
				{
					SetFieldData(name, inReader.ReadElementString());
				}
			}
		}
	}

	public void SaveToXML(XmlWriter inSerializer) throws Exception
	{
		inSerializer.startTag("", GetObjectName());
		SaveFieldsToXML(inSerializer);
		inSerializer.endTag("", GetObjectName());
	}

	public boolean SaveToXML(RefObject<String> outXML)
	{
		try
		{
			XmlWriter serializer = new XmlWriter();
			SaveToXML(serializer);
			serializer.endDocument();
			outXML.argvalue = serializer.toString();
			return true;
		}
		catch (Exception ex)
		{
			// Any exception, from the writer or from SaveFieldsToXML, gives false, and outXML
			// keeps its old value because it is set only after success.
			return false;
		}
	}
}
