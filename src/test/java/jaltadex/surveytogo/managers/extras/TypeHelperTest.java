/*
 * Checks that TypeHelper turns each stored row's XML into an object through the handler's
 * CreateObject, then passes the whole list to CallBack. If one row's XML fails to parse,
 * DoCallback returns false without calling CallBack, so the rows already parsed in that batch are
 * not passed on either.
 */
package jaltadex.surveytogo.managers.extras;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jaltadex.surveytogo.compatability.XmlReader;
import jaltadex.surveytogo.services.proxy.User;

@RunWith(RobolectricTestRunner.class)
public class TypeHelperTest
{
	/**
	 * Names collected across all CallBack calls of this test's handler.
	 */
	private final List<String> mUploaded = new ArrayList<String>();

	private class Handler implements MiscDataUploadHandler<User>
	{
		@Override
		public User CreateObject(String inXML) throws Exception
		{
			User user = new User();
			user.LoadFromXML(new XmlReader(inXML));
			return user;
		}

		@Override
		public boolean CallBack(ArrayList<User> inData) throws Exception
		{
			for (User user : inData)
			{
				mUploaded.add(user.GetUserName());
			}
			// Returning true accepts the batch, and DoCallback passes that result on.
			return true;
		}
	}

	private static BaseMiscData Row(String inXML)
	{
		BaseMiscData row = new BaseMiscData();
		row.DataXML = inXML;
		return row;
	}

	@Test
	public void rowsBecomeObjectsForTheHandler()
	{
		// Handler is an inner class, so it adds to this test instance's mUploaded.
		TypeHelper<User, Handler> helper = new TypeHelper<User, Handler>(new Handler());
		assertTrue(helper.DoCallback(Arrays.asList(Row("<User><Users_UserName>a</Users_UserName></User>"),
				Row("<User><Users_UserName>b</Users_UserName></User>"))));
		assertEquals(Arrays.asList("a", "b"), mUploaded);

		// a row that is no XML stops the whole batch before the handler
		assertFalse(helper.DoCallback(Arrays.asList(Row("<User><Users_UserName>c</Users_UserName></User>"), Row("<User><"))));
		// Still 2: row c was parsed but never reached CallBack.
		assertEquals(2, mUploaded.size());
	}
}
