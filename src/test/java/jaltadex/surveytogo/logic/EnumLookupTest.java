/*
 * Checks that each enum's forValue maps a numeric value back to exactly one constant and returns
 * null for values that name none. This includes combinations of flags that no declared constant
 * equals, and values too large for an int.
 */
package jaltadex.surveytogo.logic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;

import jaltadex.surveytogo.managers.extras.eMiscDataType;
import jaltadex.surveytogo.userlogic.interfaces.ePlatform;

public class EnumLookupTest
{
	@Test
	public void valuesMapToSingleConstants()
	{
		// forValue is reached through an instance here. 33 is not the value of any constant, so it
		// gives null.
		assertSame(eClientTypes.Android, eClientTypes.None.forValue(32));
		assertEquals(64, eClientTypes.Xamarin.getValue());
		assertNull(eClientTypes.None.forValue(33));

		assertSame(eRenderingFlags6.PositionTopicsOnImageUnorderedMode, eRenderingFlags6.forValue(0x20));
		// These values lie at bit 31 and above and are passed as longs, so the lookup must not
		// narrow them to int.
		assertSame(eRenderingFlags6.CollectDocument, eRenderingFlags6.forValue(0x80000000L));
		assertEquals(0x100000000L, eRenderingFlags6.CollectCustom.getValue());
		assertNull(eRenderingFlags6.forValue(0x3));

		assertEquals(0x1C0, ePlatform.Xamarin.getValue());
		assertEquals(0x1FF, ePlatform.All.getValue());
		// A combined mask maps to a constant only when one was declared with exactly that value;
		// 0x21 has no such constant.
		assertSame(ePlatform.AllJSEnabled, ePlatform.forValue(0x2 | 0x20 | 0x1C0));
		assertNull(ePlatform.forValue(0x21));

		assertSame(eMiscDataType.ServerLog, eMiscDataType.forValue(2));
		assertNull(eMiscDataType.forValue(3));
	}
}
