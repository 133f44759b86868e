/*
 * Models one survey question loaded from XML through the XMLSerializable base. SetFieldData takes
 * each named field value as text and parses it into a member, and SaveFieldsToXML writes the same
 * names back. Fields whose name starts with Attachment_ fill a map from attachment name to Guid.
 * The nested Topics collection is read and written through GetNestedCollections,
 * LoadNestedCollection and SaveToXML. The rendering flags are kept as one long bit set and tested
 * by HasRenderingFlag6.
 */
package jaltadex.surveytogo.logic;

import jaltadex.surveytogo.compatability.Guid;
import jaltadex.surveytogo.compatability.XmlReader;
import jaltadex.surveytogo.compatability.XmlWriter;
import jaltadex.surveytogo.services.helpers.XMLSerializable;
import jaltadex.surveytogo.services.helpers.XMLSerializableCollection;

import java.util.HashMap;
import java.util.List;

/**
 * A survey question as its survey file gives it: text, topics, rendering flags, internal
 * properties, the configuration of its kind, and its attachments by name.
 */
public class Question extends XMLSerializable
{
	private static final String AttachmentPrefix = "Attachment_";

	private int mID;
	private String mText = "";
	private int mTopicScaleID;
	private long mRenderingFlags6;
	private QuestionInternalProps mInternalProps = new QuestionInternalProps("");
	private String mConfig = "";
	private final HashMap<String, Guid> mAttachments = new HashMap<String, Guid>();
	private final Topics mTopics = new Topics();

	private static class Topics extends XMLSerializableCollection<Topic>
	{
		@Override
		protected Topic CreateNewObject()
		{
			return new Topic();
		}

		@Override
		public String GetCollectionName()
		{
			return "Topics";
		}

		@Override
		public Topic[] GetArray()
		{
			return toArray(new Topic[size()]);
		}
	}

	public int getID()
	{
		return mID;
	}

	public String getText()
	{
		return mText;
	}

	public int getTopicScaleID()
	{
		return mTopicScaleID;
	}

	public boolean HasRenderingFlag6(eRenderingFlags6 inFlag)
	{
		// True when any bit of the flag's value is set; for example, flags 6 and a flag value of 4
		// give 6 & 4 = 4, so the result is true.
		return (mRenderingFlags6 & inFlag.getValue()) != 0;
	}

	public QuestionInternalProps getInternalProps()
	{
		return mInternalProps;
	}

	/** the JSON configuration of the question's kind */
	public String getConfig()
	{
		return mConfig;
	}

	/** null when the question has no attachment of that name */
	public Guid GetAttachmentID(String inName)
	{
		return mAttachments.get(inName);
	}

	public List<Topic> getTopics()
	{
		return mTopics;
	}

	/** the topic IDs in their order, comma separated */
	public String GetTopicsOrderString()
	{
		StringBuilder order = new StringBuilder();
		for (Topic topic : mTopics)
		{
			// A comma goes before every ID but the first, so topics with IDs 5, 2 and 9 give
			// "5,2,9", and no topics give an empty string.
			order.append(order.length() > 0 ? "," : "").append(topic.getID());
		}
		return order.toString();
	}

	@Override
	public String GetObjectName()
	{
		return "Question";
	}

	@Override
	public void SetFieldData(String inFieldName, String inFieldValue)
	{
		switch (inFieldName)
		{
			case "ID":
				mID = Integer.parseInt(inFieldValue);
				break;
			case "Text":
				mText = inFieldValue;
				break;
			case "TopicScaleID":
				mTopicScaleID = Integer.parseInt(inFieldValue);
				break;
			case "RenderingFlags6":
				mRenderingFlags6 = Long.parseLong(inFieldValue);
				break;
			case "InternalProps":
				mInternalProps = new QuestionInternalProps(inFieldValue);
				break;
			case "Config":
				mConfig = inFieldValue;
				break;
			default:
				// Any other field counts only if it carries the prefix, so "Attachment_Logo" is
				// stored under "Logo"; names that match no case are ignored.
				if (inFieldName.startsWith(AttachmentPrefix))
				{
					mAttachments.put(inFieldName.substring(AttachmentPrefix.length()), new Guid(inFieldValue));
				}
		}
	}

	@Override
	public void SaveFieldsToXML(XmlWriter inSerializer) throws Exception
	{
		inSerializer.Add("ID", mID);
		inSerializer.Add("Text", mText);
		inSerializer.Add("TopicScaleID", mTopicScaleID);
		inSerializer.Add("RenderingFlags6", Long.toString(mRenderingFlags6));
		inSerializer.Add("InternalProps", mInternalProps.toString());
		inSerializer.Add("Config", mConfig);
		// Attachments are written in the map's iteration order, which need not match the order
		// they were read in.
		for (String name : mAttachments.keySet())
		{
			inSerializer.Add(AttachmentPrefix + name, mAttachments.get(name).toString());
		}
		mTopics.SaveToXML(inSerializer, false);
	}

	@Override
	public String[] GetNestedCollections()
	{
		return new String[] { mTopics.GetCollectionName() };
	}

	@Override
	protected void LoadNestedCollection(String inName, XmlReader inReader) throws Exception
	{
		// Only one nested collection is declared, so the name is not checked.
		mTopics.LoadFromXML(inReader);
	}
}
