/*
 * Checks the region parser. JSON regions with points and a known shape code are kept; a region
 * with no points or an unknown shape code is dropped. Null or truncated JSON gives an empty set,
 * or null for a single region, rather than an exception. The text constructor takes a
 * comma-separated list of coordinates read as x,y pairs, plus a shape name.
 */
package jaltadex.surveytogo.android.renderers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RegionParseTest
{
	@Test
	public void regionsParseAndSkipBadEntries()
	{
		// Three entries: a three-point region with shape 0, a region with no points, and a region
		// with shape 7. Only the first survives.
		PositionTopicsOnImageRegions regions = PositionTopicsOnImageRegions.Parse("{\"Regions\":["
				+ "{\"Points\":[{\"X\":1,\"Y\":2},{\"X\":5,\"Y\":2},{\"X\":5,\"Y\":9}],\"Index\":3,\"Title\":\"Shelf\",\"Shape\":0},"
				+ "{\"Points\":[],\"Index\":4,\"Title\":\"Empty\",\"Shape\":0},"
				+ "{\"Points\":[{\"X\":1,\"Y\":2}],\"Index\":5,\"Title\":\"Star\",\"Shape\":7}]}");
		assertEquals(1, regions.getRegions().length);
		PositionTopicsOnImageRegion region = regions.getRegions()[0];
		assertEquals(3, region.getPoints().size());
		assertEquals(9, region.getPoints().get(2).y);
		assertEquals(3, region.getIndex());
		assertEquals("Shelf", region.getTitle());
		assertEquals(PositionTopicsOnImageRegion.eShape.poly, region.getShape());

		assertEquals(0, PositionTopicsOnImageRegions.Parse(null).getRegions().length);
		// JSON cut off after the opening bracket still yields an empty array rather than an
		// exception.
		assertEquals(0, PositionTopicsOnImageRegions.Parse("{\"Regions\":[").getRegions().length);
		assertNull(PositionTopicsOnImageRegion.Parse("{\"Points\":"));

		// "10,20,30,40" reads as the two points (10, 20) and (30, 40), so the second point's y is
		// 40.
		PositionTopicsOnImageRegion fromText = new PositionTopicsOnImageRegion("10,20,30,40", 2, "T", "rect");
		assertEquals(2, fromText.getPoints().size());
		assertEquals(40, fromText.getPoints().get(1).y);
		assertEquals(PositionTopicsOnImageRegion.eShape.rect, fromText.getShape());
		// An unknown shape name leaves the shape null rather than making the constructor fail.
		assertNull(new PositionTopicsOnImageRegion("1,2", 0, "", "star").getShape());
	}
}
