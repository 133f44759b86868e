/*
 * Queues log text for the server by writing a small XML record into the MiscData table, tagged
 * with the server-log type and the time.
 */
package jaltadex.surveytogo.managers;

import android.content.ContentValues;

import jaltadex.surveytogo.android.DAL.Database;
import jaltadex.surveytogo.compatability.XMLConvert;
import jaltadex.surveytogo.compatability.XmlWriter;
import jaltadex.surveytogo.managers.extras.eMiscDataType;

import java.util.Date;

/**
 * Keeps log lines for the server, as misc data waiting for upload.
 */
public class ServerLogManager
{
	private static final ServerLogManager sInstance = new ServerLogManager();

	public static ServerLogManager GetInstance()
	{
		return sInstance;
	}

	public void AddServerLog(String inText)
	{
		XmlWriter xml = new XmlWriter();
		xml.startTag("", "ServerLog");
		// The XML carries its own date text, and the row's Date column stores the time again in
		// epoch milliseconds.
		xml.Add("Date", XMLConvert.ToString(new Date()));
		xml.Add("Text", inText);
		xml.endTag("", "ServerLog");
		ContentValues values = new ContentValues();
		// The type value tells this row apart from other kinds of rows that share MiscData.
		values.put("Type", eMiscDataType.ServerLog.getValue());
		values.put("DataXML", xml.toString());
		values.put("Date", System.currentTimeMillis());
		Database.GetInstance().getWritableDatabase().insert("MiscData", null, values);
	}
}
