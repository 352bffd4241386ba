/*
 * Checks that `NewsModel` splits the "items" rows into lists by their "type" value, and that it
 * reads the "<type>_count" values from the feed root rather than counting the rows.
 */
package com.zalralor.models;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/** A news page splits its rows by type, and keeps the feed's counts of each type for paging. */
public class NewsModelTest {

    private static Map<String, Object> row(String guid, String type) {
        Map<String, Object> row = new HashMap<String, Object>();
        row.put("guid", guid);
        row.put("type", type);
        return row;
    }

    @Test
    public void officialAndBuzzSplitWithTheirCounts() {
        Map<String, Object> root = new HashMap<String, Object>();
        // The twitter row is there only to give its count a type. Just official and buzz rows are
        // read back.
        root.put("items", new ArrayList<Object>(Arrays.asList(row("n1", "official"), row("n2", "buzz"),
                row("n3", "official"), row("t1", "twitter"))));
        // Counts are strings. Official claims 60 while only two rows are present, and "oops"
        // cannot be parsed, so its count reads as 0.
        root.put("official_count", "60");
        root.put("buzz_count", "1");
        root.put("twitter_count", "oops");
        NewsModel model = new NewsModel(root);

        assertEquals(2, model.getNewsType("official").size());
        // Within a type, rows keep feed order, so n3 comes after n1.
        assertEquals("n3", model.getNewsType("official").get(1).getValue("guid"));
        assertEquals("n2", model.getNewsType("buzz").get(0).getValue("guid"));
        assertEquals(60, model.getCount("official"));
        assertEquals(1, model.getCount("buzz"));
        assertEquals(0, model.getCount("twitter"));
    }
}
