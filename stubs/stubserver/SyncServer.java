// A stand-in for the app's sync server, for tests and for running the app here.
// Every answer is computed from the request and the files of a data folder (read anew on each package request).
// Run from the project folder: java stubs/stubserver/SyncServer.java [port] [dataDir]   (defaults 8085, stubs/data)
// JDK only, and XML is handled as text, so it also runs inside a Robolectric sandbox.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.*;

public class SyncServer
{
	private static final int PartSize = 4096;
	private static final int PartsPerBlock = 3;
	private static final String ZeroGuid = "00000000-0000-0000-0000-000000000000";
	private static final String BadUser = "<Response><Error>Invalid user name, password or organization</Error></Response>";
	private static final List<String> HeldTypes = List.of("Survey", "Task", "Attachment", "Subject");

	// a test sets it: GetBlock for that block index answers HTTP 500
	public volatile int FailingBlock = -1;

	private final File mDataDir;
	private final HttpServer mServer;
	// the blocks (as <Part> texts) of each package handed out and not yet completed, by cookie
	private final Map<String, List<String>> mBlocks = new ConcurrentHashMap<>();

	private SyncServer(int inPort, File inDataDir) throws IOException
	{
		mDataDir = inDataDir;
		mServer = HttpServer.create(new InetSocketAddress(inPort), 0);
		// several threads, as the client fetches blocks in parallel; daemons, so a test run can end with the server running
		mServer.setExecutor(Executors.newFixedThreadPool(8, inRunnable ->
		{
			Thread thread = new Thread(inRunnable, "SyncServer");
			thread.setDaemon(true);
			return thread;
		}));
		mServer.createContext("/", this::Handle);
		mServer.start();
	}

	public static SyncServer Start(int inPort, File inDataDir) throws IOException
	{
		return new SyncServer(inPort, inDataDir);
	}

	public int GetPort()
	{
		return mServer.getAddress().getPort();
	}

	public static void main(String[] args) throws IOException
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8085;
		File dataDir = new File(args.length > 1 ? args[1] : "stubs/data");
		System.out.println("SyncServer listening on port " + Start(port, dataDir).GetPort() + ", data in " + dataDir);
	}

	private void Handle(HttpExchange inExchange)
	{
		try
		{
			String path = inExchange.getRequestURI().getPath();
			if ("GET".equals(inExchange.getRequestMethod()))
			{
				ServeFile(inExchange, path);
				return;
			}
			String body = new String(inExchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String user = FindUser(body), host = inExchange.getRequestHeaders().getFirst("Host");
			if (user == null)
				Reply(inExchange, BadUser);
			else if (path.equals("/GetSurveyorPackageByVerBlocks"))
				Reply(inExchange, Package(body, user, "http://" + host));
			else if (path.equals("/GetBlock"))
				Block(inExchange, body);
			else if (path.equals("/UpdateSurveyorsSyncCompleted"))
			{
				mBlocks.remove(Opt(Field(body, "Cookie")));
				Reply(inExchange, "<Response></Response>");
			}
			else
				Send(inExchange, 404, null, null);
		}
		catch (Exception e)
		{
			e.printStackTrace();
			try
			{
				Send(inExchange, 500, null, null);
			}
			catch (IOException ignored)
			{
				// the answer had already begun
			}
		}
		finally
		{
			inExchange.close();
		}
	}

	// the <User> chunk matching the request's credentials, or null
	private String FindUser(String inBody) throws Exception
	{
		String name = Field(inBody, "UserName"), org = Field(inBody, "Organization"), password = Field(inBody, "Password");
		if (name == null || org == null || password == null)
			return null;
		String hash = Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-256").digest(Utf8(password)));
		for (String user : Elements(Read("users.xml"), "User"))
			if (name.equalsIgnoreCase(Field(user, "Users_UserName")) && org.equalsIgnoreCase(Field(user, "Users_OrgName"))
					&& hash.equals(Field(user, "Users_HashedPassword")))
				return user;
		return null;
	}

	private String Package(String inBody, String inUser, String inBase) throws IOException
	{
		String userID = Field(inUser, "Users_UserID");
		boolean attachmentsAsURL = Flag(inBody, "AttachmentsAsURL"), answersAsURL = Flag(inBody, "SubjectAnswersAsURL");
		boolean quotasInFile = Flag(inBody, "QuotasInFile"), subjectsToFiles = Flag(inBody, "BreakServerSubjectsToFiles");
		List<String> infos = Elements(inBody, "ItemVerInfo");
		Map<String, Integer> client = new HashMap<>();
		for (String info : infos)
			client.put(ClientKey(info), Int(Field(info, "Version"), -1));
		Set<String> held = new HashSet<>();
		List<String> parts = new ArrayList<>();
		StringBuilder tasks = new StringBuilder(), subjects = new StringBuilder(), bucketSubjects = new StringBuilder();

		File[] surveys = new File(mDataDir, "surveys").listFiles((inDir, inName) -> inName.endsWith(".xml"));
		Arrays.sort(surveys = surveys != null ? surveys : new File[0]);
		for (File file : surveys)
		{
			byte[] content = Files.readAllBytes(file.toPath());
			String xml = new String(content, StandardCharsets.UTF_8);
			String id = Field(xml, "ID");
			int version = Int(Field(xml, "Version"), 0);
			if (Offer(client, held, "Survey", id, version))
				AddItem(parts, id, "SurveyData", version, content);
		}
		for (String task : Elements(Read("tasks.xml"), "Task"))
			if (userID.equalsIgnoreCase(Field(task, "Tasks_SurveyorID"))
					&& Offer(client, held, "Task", Field(task, "Tasks_TaskID"), Int(Field(task, "Tasks_Version"), 0)))
				tasks.append(task);
		for (String attachment : Elements(Read("attachments.xml"), "Attachment"))
		{
			String id = Field(attachment, "ID"), file = Field(attachment, "File");
			int version = Int(Field(attachment, "Version"), 0);
			if (!Offer(client, held, "Attachment", id, version))
				continue;
			if (attachmentsAsURL)
				AddItem(parts, id, "AttachmentURL", version, Utf8(inBase + "/files/attachments/" + file));
			else if (IsPlainName(file))
				AddItem(parts, id, "Attachment", version, Files.readAllBytes(new File(mDataDir, "attachments/" + file).toPath()));
		}
		String scores = Read("scores.xml"), links = Read("bucketsubjects.xml");
		for (String subject : Elements(Read("subjects.xml"), "Subject"))
		{
			int id = Int(Field(subject, "Subjects_SubjectID"), 0), version = Int(Field(subject, "Subjects_Version"), 0);
			if (!userID.equalsIgnoreCase(Field(subject, "Subjects_SurveyorID")) || !Offer(client, held, "Subject", "" + id, version))
				continue;
			bucketSubjects.append(OfSubject(links, "BucketSubject", id));
			if (!subjectsToFiles)
			{
				subjects.append(subject);
				continue;
			}
			// each of the subject's items has an ID of its own: the client tells consecutive items apart by ID
			AddItem(parts, ItemID("subject-" + id), "SubjectData", version, Utf8("<Subjects>" + subject + "</Subjects>"));
			if (answersAsURL)
				AddItem(parts, ItemID("answers-" + id), "SubjectAnswerDataURL", version, Utf8(inBase + "/files/answers/" + id));
			else
				AddItem(parts, ItemID("answers-" + id), "SubjectAnswerData", version, Utf8(Answers(id)));
			String its = OfSubject(scores, "SubjectScore", id);
			if (!its.isEmpty())
				AddItem(parts, ItemID("scores-" + id), "SubjectScoreData", version, Utf8("<SubjectScores>" + its + "</SubjectScores>"));
		}
		String buckets = String.join("", Elements(Read("buckets.xml"), "Bucket"));
		if (quotasInFile)
			AddItem(parts, ItemID("buckets"), "BucketData", 0, Utf8("<Buckets>" + buckets + "</Buckets>"));

		// client items the server does not hold go back as removals; synced subjects are never held here
		StringBuilder removals = new StringBuilder();
		for (String info : infos)
		{
			String type = Opt(Field(info, "Type"));
			if (type.equals("SyncedSubject") || HeldTypes.contains(type) && !held.contains(ClientKey(info)))
				removals.append("<ItemRemovingInfo>").append(Wrap("Type", type))
						.append(Wrap("ID", IsIntType(type) ? ZeroGuid : Escape(Opt(Field(info, "ID")))))
						.append(Wrap("IDInt", IsIntType(type) ? "" + Int(Field(info, "IDInt"), 0) : "0")).append("</ItemRemovingInfo>");
		}

		List<String> blocks = new ArrayList<>();
		for (int at = 0; at < parts.size(); at += PartsPerBlock)
			blocks.add(String.join("", parts.subList(at, Math.min(at + PartsPerBlock, parts.size()))));
		String cookie = UUID.randomUUID().toString();
		mBlocks.put(cookie, blocks);

		StringBuilder out = new StringBuilder("<Response>");
		for (String echo : List.of("LogicVer", "AttachmentsAsURL", "SubjectAnswersAsURL", "BlocksASync"))
			out.append(Wrap(echo, Escape(Opt(Field(inBody, echo)))));
		out.append(Wrap("Cookie", cookie)).append(Wrap("BlockCount", "" + blocks.size())).append(Wrap("ItemCount", "" + parts.size()))
				.append(Wrap("ProfileVersion", Escape(Read("profile.txt").trim()))).append(Wrap("ItemRemovingInfos", removals.toString()))
				.append(Wrap("Users", inUser)).append(Wrap("Tasks", tasks.toString()));
		if (!quotasInFile)
			out.append(Wrap("Buckets", buckets));
		if (!subjectsToFiles)
			out.append(Wrap("Subjects", subjects.toString()));
		return out.append(Wrap("BucketSubjects", bucketSubjects.toString())).append("</Response>").toString();
	}

	private void Block(HttpExchange inExchange, String inBody) throws IOException
	{
		int index = Int(Field(inBody, "Index"), -1);
		if (FailingBlock >= 0 && index == FailingBlock)
		{
			Send(inExchange, 500, null, null);
			return;
		}
		List<String> blocks = mBlocks.get(Opt(Field(inBody, "Cookie")));
		if (blocks == null)
			Reply(inExchange, "<Response><NoUnit>true</NoUnit></Response>");
		else if (index < 0 || index >= blocks.size())
			Reply(inExchange, "<Response><Error>No such block</Error></Response>");
		else
			Reply(inExchange, "<Response>" + Wrap("Block", blocks.get(index)) + "</Response>");
	}

	// the URLs handed out in place of attachments and subject answers
	private void ServeFile(HttpExchange inExchange, String inPath) throws IOException
	{
		if (inPath.startsWith("/files/attachments/"))
		{
			String name = inPath.substring("/files/attachments/".length());
			for (String attachment : Elements(Read("attachments.xml"), "Attachment"))
				if (IsPlainName(name) && name.equals(Field(attachment, "File")))
				{
					Send(inExchange, 200, "image/png", Files.readAllBytes(new File(mDataDir, "attachments/" + name).toPath()));
					return;
				}
		}
		else if (inPath.startsWith("/files/answers/"))
		{
			int id = Int(inPath.substring("/files/answers/".length()), -1);
			for (String subject : Elements(Read("subjects.xml"), "Subject"))
				if (id >= 0 && Int(Field(subject, "Subjects_SubjectID"), -2) == id)
				{
					Send(inExchange, 200, "text/xml; charset=utf-8", Utf8(Answers(id)));
					return;
				}
		}
		Send(inExchange, 404, null, null);
	}

	private String Answers(int inSubjectID) throws IOException
	{
		return "<SubjectAnswers>" + OfSubject(Read("answers.xml"), "SubjectAnswer", inSubjectID) + "</SubjectAnswers>";
	}

	// the <inName> chunks of inXml whose <SubjectID> is inSubjectID, joined
	private static String OfSubject(String inXml, String inName, int inSubjectID)
	{
		StringBuilder out = new StringBuilder();
		for (String chunk : Elements(inXml, inName))
			if (Int(Field(chunk, "SubjectID"), -1) == inSubjectID)
				out.append(chunk);
		return out.toString();
	}

	// notes the item as held, and tells whether it is newer than the client's copy
	private static boolean Offer(Map<String, Integer> inClient, Set<String> outHeld, String inType, String inID, int inVersion)
	{
		String key = Key(inType, inID);
		outHeld.add(key);
		return inVersion > inClient.getOrDefault(key, -1);
	}

	private static boolean IsIntType(String inType)
	{
		return "Task".equals(inType) || "Subject".equals(inType);
	}

	private static String Key(String inType, String inID)
	{
		return inType + "/" + (IsIntType(inType) ? "" + Int(inID, 0) : Opt(inID).trim().toLowerCase());
	}

	private static String ClientKey(String inInfo)
	{
		String type = Field(inInfo, "Type");
		return Key(type, Field(inInfo, IsIntType(type) ? "IDInt" : "ID"));
	}

	// cuts the content into consecutive parts; an empty content still gives one part
	private static void AddItem(List<String> outParts, String inID, String inType, int inVersion, byte[] inContent)
	{
		String head = Wrap("ItemID", inID) + Wrap("Type", inType) + Wrap("Version", "" + inVersion);
		int at = 0;
		do
		{
			int end = Math.min(at + PartSize, inContent.length);
			outParts.add(Wrap("Part", head + Wrap("Data", Base64.getEncoder().encodeToString(Arrays.copyOfRange(inContent, at, end)))));
			at = end;
		}
		while (at < inContent.length);
	}

	private String Read(String inName) throws IOException
	{
		File file = new File(mDataDir, inName);
		return file.isFile() ? Files.readString(file.toPath(), StandardCharsets.UTF_8) : "";
	}

	private static boolean IsPlainName(String inName)
	{
		return inName != null && inName.matches("[\\w.-]+") && !inName.startsWith(".");
	}

	// unescaped text of the first <inName>…</inName> (or <inName/>), null when missing
	static String Field(String inXml, String inName)
	{
		Matcher matcher = Tag(inName).matcher(inXml);
		return !matcher.find() ? null : matcher.group(1) == null ? "" : Unescape(matcher.group(1));
	}

	// the whole <inName>…</inName> chunks, in order
	static List<String> Elements(String inXml, String inName)
	{
		List<String> out = new ArrayList<>();
		for (Matcher matcher = Tag(inName).matcher(inXml); matcher.find(); )
			out.add(matcher.group());
		return out;
	}

	private static Pattern Tag(String inName)
	{
		String name = Pattern.quote(inName);
		return Pattern.compile("<" + name + ">(.*?)</" + name + ">|<" + name + "\\s*/>", Pattern.DOTALL);
	}

	private static String Escape(String inText)
	{
		return inText.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\r", "&#13;");
	}

	private static String Unescape(String inText)
	{
		return inText.replace("&lt;", "<").replace("&gt;", ">").replace("&#13;", "\r").replace("&amp;", "&");
	}

	private static String Wrap(String inName, String inContent)
	{
		return "<" + inName + ">" + inContent + "</" + inName + ">";
	}

	private static boolean Flag(String inXml, String inName)
	{
		return "true".equalsIgnoreCase(Opt(Field(inXml, inName)).trim());
	}

	private static int Int(String inText, int inDefault)
	{
		try
		{
			return Integer.parseInt(inText.trim());
		}
		catch (RuntimeException e)
		{
			return inDefault;
		}
	}

	private static String Opt(String inText)
	{
		return inText != null ? inText : "";
	}

	private static String ItemID(String inName)
	{
		return UUID.nameUUIDFromBytes(Utf8(inName)).toString();
	}

	private static byte[] Utf8(String inText)
	{
		return inText.getBytes(StandardCharsets.UTF_8);
	}

	private static void Reply(HttpExchange inExchange, String inXml) throws IOException
	{
		Send(inExchange, 200, "text/xml; charset=utf-8", Utf8(inXml));
	}

	private static void Send(HttpExchange inExchange, int inStatus, String inContentType, byte[] inBody) throws IOException
	{
		if (inContentType != null)
			inExchange.getResponseHeaders().set("Content-Type", inContentType);
		// a length of 0 would mean a chunked body, -1 means none
		inExchange.sendResponseHeaders(inStatus, inBody == null || inBody.length == 0 ? -1 : inBody.length);
		if (inBody != null)
			try (OutputStream out = inExchange.getResponseBody())
			{
				out.write(inBody);
			}
	}
}
