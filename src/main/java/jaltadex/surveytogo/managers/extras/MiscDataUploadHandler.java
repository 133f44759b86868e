/*
 * A handler parses each row's XML into a T, then receives the whole batch and answers whether the
 * upload succeeded.
 */
package jaltadex.surveytogo.managers.extras;

import java.util.ArrayList;

/**
 * Turns misc-data XML into objects and uploads them.
 */
public interface MiscDataUploadHandler<T>
{
	T CreateObject(String inXML) throws Exception;

	boolean CallBack(ArrayList<T> inData) throws Exception;
}
