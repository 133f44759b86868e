/*
 * Each request is XML whose root is the method name. It starts with the user name, password and
 * organization from the settings and is posted to the server address followed by "/" and that
 * name. Every answer is scanned for an Error element, and an error or any exception becomes an
 * AuthInfoHeader plus a null result. The package call sends the stored item versions and transfer
 * options. It gets back the options the server accepted, a cookie, block and item counts, removals
 * and whichever tables the answer holds. GetBlock then fetches parts by cookie and index, and
 * UpdateSurveyorsSyncCompleted closes the exchange.
 */
package jaltadex.surveytogo.services;

import jaltadex.surveytogo.android.GenInfo;
import jaltadex.surveytogo.android.Logger;
import jaltadex.surveytogo.compatability.RefObject;
import jaltadex.surveytogo.compatability.STGObjectsHashmap;
import jaltadex.surveytogo.compatability.XmlReader;
import jaltadex.surveytogo.compatability.XmlWriter;
import jaltadex.surveytogo.logic.BucketSubjects;
import jaltadex.surveytogo.logic.Buckets;
import jaltadex.surveytogo.logic.Subjects;
import jaltadex.surveytogo.logic.Tasks;
import jaltadex.surveytogo.services.helpers.AuthInfoHeader;
import jaltadex.surveytogo.services.helpers.XMLSerializableCollection;
import jaltadex.surveytogo.services.proxy.ItemRemovingInfos;
import jaltadex.surveytogo.services.proxy.ItemVerInfos;
import jaltadex.surveytogo.services.proxy.TransferBlock;
import jaltadex.surveytogo.services.proxy.TransferItemPart;
import jaltadex.surveytogo.services.proxy.Users;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * The sync server's client: each call posts an XML request, with the device's credentials, to
 * the server address of the settings and reads the XML answer.
 */
public class WebService
{
	private static final WebService sInstance = new WebService();

	public static WebService GetInstance()
	{
		return sInstance;
	}

	/**
	 * The root is left open so the caller can add fields; Call closes it.
	 */
	private static XmlWriter StartRequest(String inMethod)
	{
		XmlWriter request = new XmlWriter();
		request.startTag("", inMethod);
		request.Add("UserName", GenInfo.GetInstance().getUserName());
		request.Add("Password", GenInfo.GetInstance().getPassword());
		request.Add("Organization", GenInfo.GetInstance().getOrganization());
		return request;
	}

	/** the answer, or null with the reason in outAuthInfoHeader when the call failed or was refused */
	private static String Call(String inMethod, XmlWriter inRequest, RefObject<AuthInfoHeader> outAuthInfoHeader)
	{
		try
		{
			// Call closes the root here, so a request must be passed to Call exactly once.
			inRequest.endTag("", inMethod);
			// The method name is both the last segment of the URL and the XML root.
			HttpURLConnection connection = (HttpURLConnection) new URL(GenInfo.GetInstance().getServerAddress() + "/" + inMethod).openConnection();
			// setDoOutput makes HttpURLConnection send the request as a POST.
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			OutputStream out = connection.getOutputStream();
			out.write(inRequest.toString().getBytes(StandardCharsets.UTF_8));
			out.close();
			// getInputStream throws for HTTP error statuses, and the catch turns that into a
			// failure header.
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int read; (read = in.read(buffer)) > 0;)
			{
				answer.write(buffer, 0, read);
			}
			in.close();
			// The answer is collected as bytes and decoded once, so a multibyte UTF-8 character
			// split across two reads stays whole.
			String text = answer.toString("UTF-8");
			// The first Error element found in the answer marks the call as refused, and its text
			// becomes the reason.
			String error = Field(text, "Error");
			if (error != null)
			{
				outAuthInfoHeader.argvalue = new AuthInfoHeader(error);
				return null;
			}
			return text;
		}
		catch (Exception ex)
		{
			Logger.LogException(inMethod, ex);
			// The exception's text goes into the header so callers can show why the call failed.
			outAuthInfoHeader.argvalue = new AuthInfoHeader("The server call failed: " + ex);
			return null;
		}
	}

	/** the text of the first element of that name, or null */
	private static String Field(String inXML, String inName) throws Exception
	{
		// Each lookup parses the answer from the start, so fields can be read in any order.
		XmlReader reader = new XmlReader(inXML);
		return reader.ReadToFollowing(inName) ? reader.ReadElementString() : null;
	}

	/** puts the table into the package under its name when the answer holds it */
	private static void LoadTable(STGObjectsHashmap ioPackage, String inXML, XMLSerializableCollection<?> inTable) throws Exception
	{
		// Checking for the collection's element first means an absent table leaves no key, which
		// the managers take as "keep what is stored".
		if (new XmlReader(inXML).ReadToFollowing(inTable.GetCollectionName()))
		{
			inTable.LoadFromXML(inXML);
			ioPackage.put(inTable.GetCollectionName(), inTable);
		}
	}

	/** the package's tables, or null with the server's error in outAuthInfoHeader */
	public STGObjectsHashmap GetSurveyorPackageByVerBlocks(ItemVerInfos inVerInfos, RefObject<String> ioLogicVer, int inRetries, int inClient,
			boolean inCutScales, boolean inPartialQuotas, boolean inQuotasInFile, boolean inBreakServerSubjectsToFiles, String inProfileVersion,
			RefObject<Boolean> ioAttachmentsAsURL, RefObject<Boolean> ioSubjectAnswersAsURL, RefObject<Boolean> ioBlocksASync,
			RefObject<ItemRemovingInfos> outRemovingInfos, RefObject<String> outCookie, RefObject<Integer> outBlockCount,
			RefObject<Integer> outItemCount, RefObject<String> outServerProfileVersion, RefObject<AuthInfoHeader> outAuthInfoHeader) throws Exception
	{
		XmlWriter request = StartRequest("GetSurveyorPackageByVerBlocks");
		// The current logic version is sent, then replaced below with the one the server returns.
		request.Add("LogicVer", ioLogicVer.argvalue);
		request.Add("Retries", inRetries);
		request.Add("Client", inClient);
		request.Add("CutScales", Boolean.toString(inCutScales));
		request.Add("PartialQuotas", Boolean.toString(inPartialQuotas));
		request.Add("QuotasInFile", Boolean.toString(inQuotasInFile));
		request.Add("BreakServerSubjectsToFiles", Boolean.toString(inBreakServerSubjectsToFiles));
		request.Add("ProfileVersion", inProfileVersion);
		request.Add("AttachmentsAsURL", ioAttachmentsAsURL.argvalue.toString());
		request.Add("SubjectAnswersAsURL", ioSubjectAnswersAsURL.argvalue.toString());
		request.Add("BlocksASync", ioBlocksASync.argvalue.toString());
		// The stored item versions go inside the same request root, after the options.
		inVerInfos.SaveToXML(request, false);
		String answer = Call("GetSurveyorPackageByVerBlocks", request, outAuthInfoHeader);
		if (answer == null)
		{
			return null;
		}
		ioLogicVer.argvalue = Field(answer, "LogicVer");
		// parseBoolean gives false for a missing field, so an answer without an option turns that
		// option off.
		ioAttachmentsAsURL.argvalue = Boolean.parseBoolean(Field(answer, "AttachmentsAsURL"));
		ioSubjectAnswersAsURL.argvalue = Boolean.parseBoolean(Field(answer, "SubjectAnswersAsURL"));
		ioBlocksASync.argvalue = Boolean.parseBoolean(Field(answer, "BlocksASync"));
		outCookie.argvalue = Field(answer, "Cookie");
		// Integer.parseInt throws on a missing count, and the exception leaves the method.
		outBlockCount.argvalue = Integer.parseInt(Field(answer, "BlockCount"));
		outItemCount.argvalue = Integer.parseInt(Field(answer, "ItemCount"));
		outServerProfileVersion.argvalue = Field(answer, "ProfileVersion");
		// A fresh removal list is filled from the same answer on every call.
		outRemovingInfos.argvalue = new ItemRemovingInfos();
		outRemovingInfos.argvalue.LoadFromXML(answer);
		STGObjectsHashmap packageDS = new STGObjectsHashmap();
		// Each table is loaded from the whole answer, and only the tables present go into the map.
		LoadTable(packageDS, answer, new Users());
		LoadTable(packageDS, answer, new Tasks());
		LoadTable(packageDS, answer, new Buckets());
		LoadTable(packageDS, answer, new Subjects());
		LoadTable(packageDS, answer, new BucketSubjects());
		return packageDS;
	}

	/** null on failure; with outNoUnit set when the server no longer holds the package */
	public TransferBlock GetBlock(String inCookie, int inIndex, boolean inAttachmentsAsURL, boolean inSubjectAnswersAsURL, boolean inBlocksASync,
			RefObject<Boolean> outNoUnit, RefObject<AuthInfoHeader> outAuthInfoHeader) throws Exception
	{
		XmlWriter request = StartRequest("GetBlock");
		request.Add("Cookie", inCookie);
		request.Add("Index", inIndex);
		request.Add("AttachmentsAsURL", Boolean.toString(inAttachmentsAsURL));
		request.Add("SubjectAnswersAsURL", Boolean.toString(inSubjectAnswersAsURL));
		request.Add("BlocksASync", Boolean.toString(inBlocksASync));
		String answer = Call("GetBlock", request, outAuthInfoHeader);
		if (answer == null)
		{
			return null;
		}
		if (Boolean.parseBoolean(Field(answer, "NoUnit")))
		{
			// outNoUnit is only ever set to true here, so callers should reset it before each
			// call.
			outNoUnit.argvalue = true;
			return null;
		}
		ArrayList<TransferItemPart> parts = new ArrayList<TransferItemPart>();
		XmlReader reader = new XmlReader(answer);
		// Every Part element becomes one item part in order, so the block keeps the server's
		// order.
		while (reader.ReadToFollowing("Part"))
		{
			TransferItemPart part = new TransferItemPart();
			part.LoadFromXML(reader.ReadSubtree());
			parts.add(part);
		}
		return new TransferBlock(parts.toArray(new TransferItemPart[parts.size()]));
	}

	/** lets the server drop the package kept under the cookie */
	public void UpdateSurveyorsSyncCompleted(String inCookie, RefObject<AuthInfoHeader> outAuthInfoHeader)
	{
		XmlWriter request = StartRequest("UpdateSurveyorsSyncCompleted");
		request.Add("Cookie", inCookie);
		// The answer text is dropped; only a failure shows, through outAuthInfoHeader.
		Call("UpdateSurveyorsSyncCompleted", request, outAuthInfoHeader);
	}
}
