/*
 * Tests the User and Users XML round trip and the User row constructor, under Robolectric so that
 * the Android SQLite and cursor classes run on the JVM. The first test parses User elements with
 * and without a Users wrapper, then writes the list and reads the written text back. The second
 * test saves one User to an XML string and reloads it, then builds a User from a cursor row of an
 * in-memory table.
 */
package jaltadex.surveytogo.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import jaltadex.surveytogo.compatability.RefObject;
import jaltadex.surveytogo.compatability.XmlReader;
import jaltadex.surveytogo.compatability.XmlWriter;
import jaltadex.surveytogo.services.proxy.User;
import jaltadex.surveytogo.services.proxy.Users;
import jaltadex.surveytogo.services.proxy.eUserType;

@RunWith(RobolectricTestRunner.class)
public class XmlCollectionTest
{
	/**
	 * The fixture mixes an escaped ampersand, spaces around a base64 value and an unknown Unknown
	 * element, which loading must skip without failing; the OrgPropsFlags2 value asserted later,
	 * 5000000000, is above Integer.MAX_VALUE, so it only survives as a long.
	 */
	private static final String Ann = "<User><Users_UserName>ann &amp; co</Users_UserName><Users_OrgPropsFlags> MTI= </Users_OrgPropsFlags>"
			+ "<Users_DeviceID>7</Users_DeviceID><Users_UserTypeInt>1</Users_UserTypeInt><Users_HashedPassword>AQI=</Users_HashedPassword>"
			+ "<Users_OrgPropsFlags2>NTAwMDAwMDAwMA==</Users_OrgPropsFlags2><Unknown>x</Unknown></User>";

	@Test
	public void collectionLoadsAndSaves() throws Exception
	{
		Users users = new Users();
		// The empty Tasks element comes before Users, so the loader must find the Users wrapper
		// itself and not simply take the first child of Package.
		users.LoadFromXML("<Package><Tasks/><Users>" + Ann + "<User><Users_UserName>bo</Users_UserName></User></Users></Package>");
		assertEquals(2, users.size());
		User ann = users.get(0);
		assertEquals("ann & co", ann.GetUserName());
		assertEquals(12, ann.GetOrgPropsFlags());
		assertEquals(7, ann.GetDeviceID());
		assertEquals(5000000000L, ann.GetOrgPropsFlags2());
		assertEquals(eUserType.Surveyor, ann.GetUserType());
		assertArrayEquals(new byte[] { 1, 2 }, ann.GetPassword());
		assertEquals("bo", users.get(1).GetUserName());
		// The second user has only a name, so the password is expected to stay null rather than
		// become an empty array.
		assertNull(users.get(1).GetPassword());

		Users bare = new Users();
		// Here User elements sit directly under the root with no Users wrapper, which the
		// NoCollection variant has to accept.
		bare.LoadFromXMLNoCollection("<Package>" + Ann + Ann + "</Package>");
		assertEquals(2, bare.size());

		// an empty wrapper adds nothing, and a missing one leaves the list as it was
		Users empty = new Users();
		empty.LoadFromXML("<Package><Users/></Package>");
		empty.LoadFromXML("<Package/>");
		assertEquals(0, empty.size());

		XmlWriter writer = new XmlWriter();
		writer.startTag("", "Package");
		users.SaveToXML(writer, true);
		writer.endTag("", "Package");
		String nested = writer.toString();
		// The assertion requires the written User elements to follow Package directly, which is
		// why the text is read back with the NoCollection loader.
		assertTrue(nested.startsWith("<Package><User>"));
		Users fromNested = new Users();
		fromNested.LoadFromXMLNoCollection(nested);
		assertEquals(2, fromNested.size());
	}

	@Test
	public void userSavesAndReadsRows() throws Exception
	{
		Users users = new Users();
		users.LoadFromXMLNoCollection("<Package>" + Ann + "</Package>");
		// RefObject acts as an out parameter: SaveToXML returns success and leaves the XML text in
		// argvalue.
		RefObject<String> xml = new RefObject<String>(null);
		assertTrue(users.get(0).SaveToXML(xml));
		User copy = new User();
		copy.LoadFromXML(new XmlReader(xml.argvalue));
		assertEquals(12, copy.GetOrgPropsFlags());
		assertEquals(7, copy.GetDeviceID());
		assertEquals(5000000000L, copy.GetOrgPropsFlags2());
		assertArrayEquals(new byte[] { 1, 2 }, copy.GetPassword());
		assertNull(copy.GetPasswordAlt());

		// A null path gives an in-memory database, so nothing is left on disk after the test.
		SQLiteDatabase db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE U (c0,c1,c2,c3,c4,c5,c6,c7,c8,c9,c10,c11,c12,c13,c14,c15,c16,c17,c18,c19)");
		// Column positions, not names, carry the meaning: the row holds org in c0, uid in c1, ann
		// in c3, ext in c5, 3 in c8, 4 in c11, a NULL in c15, 5000000000 in c17 and gps in c19,
		// and the assertions below check that User(Cursor) reads each value from its position.
		db.execSQL("INSERT INTO U VALUES ('org','uid','Org','ann','-','ext',1,2,3,'-','-',4,'-','bad','Ann',NULL,'-',5000000000,6,'gps')");
		Cursor row = db.rawQuery("SELECT * FROM U", null);
		row.moveToFirst();
		User fromRow = new User(row);
		row.close();
		assertEquals("org", fromRow.GetOrgID());
		assertEquals("uid", fromRow.GetUserID());
		assertEquals("ann", fromRow.GetUserName());
		assertEquals("ext", fromRow.GetExtRefID());
		assertEquals(3, fromRow.GetOrgMaxFileSize());
		assertEquals(4, fromRow.GetLoginAttemptsAllowedAmount());
		assertEquals(eUserType.Surveyor, fromRow.GetUserType());
		assertNull(fromRow.GetLastName());
		assertEquals(5000000000L, fromRow.GetOrgPropsFlags2());
		assertEquals("gps", fromRow.getIgnoreFakeGPSList());
		// A row gives no device ID: the test expects -1 here, while the same user loaded from XML
		// gives 7.
		assertEquals(-1, fromRow.GetDeviceID());
	}
}
