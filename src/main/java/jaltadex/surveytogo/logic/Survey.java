/*
 * Models one survey read from XML through the XMLSerializable base. SetFieldData parses named
 * fields into members, and SaveFieldsToXML writes them back under the same names. The
 * comma-separated bucket names become a list, and fields named UIText_ plus a part name fill a map
 * keyed by eUIPartsSubType. The nested Questions collection is read and written through
 * GetNestedCollections, LoadNestedCollection and SaveToXML.
 */
package jaltadex.surveytogo.logic;

import jaltadex.surveytogo.compatability.Guid;
import jaltadex.surveytogo.compatability.XmlReader;
import jaltadex.surveytogo.compatability.XmlWriter;
import jaltadex.surveytogo.services.helpers.XMLSerializable;
import jaltadex.surveytogo.services.helpers.XMLSerializableCollection;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * A survey as its file gives it: its flags, quota bucket names, own UI texts (fields named
 * UIText_ and the eUIPartsSubType), internal properties and questions.
 */
public class Survey extends XMLSerializable
{
	private static final String UITextPrefix = "UIText_";

	private Guid mID = Guid.Empty;
	private String mName = "";
	private int mVersion;
	private boolean mDoNotStartInterviewIfQuotasAreFull;
	private boolean mAllowSetAsCompleted;
	/**
	 * Either a growable ArrayList, when the field is blank or absent, or the fixed-size list from
	 * Arrays.asList after a load, which rejects add and remove.
	 */
	private List<String> mBucketNames = new ArrayList<String>();
	private SurveyInternalProps mInternalProps = new SurveyInternalProps("");
	private final HashMap<eUIPartsSubType, String> mUITexts = new HashMap<eUIPartsSubType, String>();
	private final Questions mQuestions = new Questions();

	private static class Questions extends XMLSerializableCollection<Question>
	{
		@Override
		protected Question CreateNewObject()
		{
			return new Question();
		}

		@Override
		public String GetCollectionName()
		{
			return "Questions";
		}

		@Override
		public Question[] GetArray()
		{
			return toArray(new Question[size()]);
		}
	}

	public Guid getID()
	{
		return mID;
	}

	public String getName()
	{
		return mName;
	}

	public int getVersion()
	{
		return mVersion;
	}

	public boolean getDoNotStartInterviewIfQuotasAreFull()
	{
		return mDoNotStartInterviewIfQuotasAreFull;
	}

	public boolean getAllowSetAsCompleted()
	{
		return mAllowSetAsCompleted;
	}

	public List<String> getBucketNames()
	{
		return mBucketNames;
	}

	public SurveyInternalProps getInternalProps()
	{
		return mInternalProps;
	}

	/** null when the survey gives no text of its own for the part */
	public String GetUIText(eUIPartsSubType inPart)
	{
		return mUITexts.get(inPart);
	}

	public List<Question> getQuestions()
	{
		return mQuestions;
	}

	@Override
	public String GetObjectName()
	{
		return "Survey";
	}

	@Override
	public void SetFieldData(String inFieldName, String inFieldValue)
	{
		switch (inFieldName)
		{
			case "ID":
				mID = new Guid(inFieldValue);
				break;
			case "Name":
				mName = inFieldValue;
				break;
			case "Version":
				mVersion = Integer.parseInt(inFieldValue);
				break;
			case "DoNotStartInterviewIfQuotasAreFull":
				mDoNotStartInterviewIfQuotasAreFull = Boolean.parseBoolean(inFieldValue);
				break;
			case "AllowSetAsCompleted":
				mAllowSetAsCompleted = Boolean.parseBoolean(inFieldValue);
				break;
			case "BucketNames":
				// Blank text gives an empty list; otherwise the trimmed text is split on commas
				// and any surrounding spaces, so " a , b ,c " becomes a, b and c, and split drops
				// trailing empty entries.
				mBucketNames = inFieldValue.trim().isEmpty() ? new ArrayList<String>() : Arrays.asList(inFieldValue.trim().split("\\s*,\\s*"));
				break;
			case "InternalProps":
				mInternalProps = new SurveyInternalProps(inFieldValue);
				break;
			default:
				// eUIPartsSubType.valueOf throws IllegalArgumentException when the rest of the
				// name matches no constant of that enum, so an unknown UIText_ field throws from
				// here rather than being ignored.
				if (inFieldName.startsWith(UITextPrefix))
				{
					mUITexts.put(eUIPartsSubType.valueOf(inFieldName.substring(UITextPrefix.length())), inFieldValue);
				}
		}
	}

	@Override
	public void SaveFieldsToXML(XmlWriter inSerializer) throws Exception
	{
		inSerializer.Add("ID", mID.toString());
		inSerializer.Add("Name", mName);
		inSerializer.Add("Version", mVersion);
		inSerializer.Add("DoNotStartInterviewIfQuotasAreFull", Boolean.toString(mDoNotStartInterviewIfQuotasAreFull));
		inSerializer.Add("AllowSetAsCompleted", Boolean.toString(mAllowSetAsCompleted));
		// Joined with a bare comma, which the load's split reads back into the same names.
		inSerializer.Add("BucketNames", String.join(",", mBucketNames));
		inSerializer.Add("InternalProps", mInternalProps.toString());
		// UI texts are written in the map's iteration order; loading does not depend on that
		// order.
		for (eUIPartsSubType part : mUITexts.keySet())
		{
			inSerializer.Add(UITextPrefix + part, mUITexts.get(part));
		}
		mQuestions.SaveToXML(inSerializer, false);
	}

	@Override
	public String[] GetNestedCollections()
	{
		return new String[] { mQuestions.GetCollectionName() };
	}

	@Override
	protected void LoadNestedCollection(String inName, XmlReader inReader) throws Exception
	{
		// Questions is the only nested collection declared, so the name is not checked.
		mQuestions.LoadFromXML(inReader);
	}
}
