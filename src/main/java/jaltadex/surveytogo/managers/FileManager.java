/*
 * A singleton that wraps java.io and java.nio file calls around the app context's cache and files
 * folders. Moves overwrite their target, and text is always read as UTF-8.
 */
package jaltadex.surveytogo.managers;

import jaltadex.surveytogo.JaltadexApplication;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/**
 * The app's files: temp files in the cache folder, kept files in folders of the files folder.
 */
public class FileManager
{
	private static final FileManager sInstance = new FileManager();

	public static FileManager GetInstance()
	{
		return sInstance;
	}

	public boolean FileExists(String inPath)
	{
		return new File(inPath).exists();
	}

	public void DeleteFile(String inPath)
	{
		// The boolean result of delete is not checked, so a file that can't be deleted goes
		// unreported.
		new File(inPath).delete();
	}

	/** a new, empty temp file */
	public String GetCacheTempFilePath() throws IOException
	{
		// createTempFile creates the file itself, so the returned path already exists and is
		// unique. Nothing here deletes it later.
		return File.createTempFile("stg", ".tmp", JaltadexApplication.GetContext().getCacheDir()).getPath();
	}

	public File GetFilesDir(String inFolder)
	{
		File dir = new File(JaltadexApplication.GetContext().getFilesDir(), inFolder);
		// mkdirs returns false when the folder already exists, which is the usual case, so its
		// result is not checked.
		dir.mkdirs();
		return dir;
	}

	/** replaces the target */
	public void MoveFile(String inFrom, File inTo) throws IOException
	{
		Files.move(new File(inFrom).toPath(), inTo.toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	public String ReadText(String inPath) throws IOException
	{
		// Reads the whole file into memory before decoding it.
		return new String(Files.readAllBytes(new File(inPath).toPath()), StandardCharsets.UTF_8);
	}
}
