/*
 * Checks three string helpers: `StringHelper`'s compact count format and its inverse,
 * `WebHelper.linkLinks` on a bare URL that appears twice, and `StringHelper.build`, which joins
 * resource ids and plain strings into a URL.
 */
package com.zalralor.helpers;

import static org.junit.Assert.assertEquals;

import com.zalralor.app_1261.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The counts the lists show, and the URL parts built from string resources. */
@RunWith(RobolectricTestRunner.class)
public class StringHelperTest {

    @Test
    public void countsFromAThousandShowInThousands() {
        // Counts below 1000 stay as they are and commas are ignored. 1250 rounds to one decimal as
        // 1.3k, 12000 loses its zero decimal as 12k, and text that is not a number comes back
        // unchanged.
        assertEquals("999", StringHelper.formatCount("999"));
        assertEquals("1.2k", StringHelper.formatCount("1,200"));
        assertEquals("12k", StringHelper.formatCount("12000"));
        assertEquals("1.3k", StringHelper.formatCount("1250"));
        assertEquals("n/a", StringHelper.formatCount("n/a"));
        // Inflating multiplies back by a thousand. 1000 survives a round trip through the compact
        // form.
        assertEquals("1200", StringHelper.inflateFormattedCount("1.2k"));
        assertEquals("1000", StringHelper.inflateFormattedCount(StringHelper.formatCount("1000")));
    }

    @Test
    public void aBareUrlMetTwiceIsLinkedOnceEachTime() {
        // Each occurrence gets exactly one anchor, so a second match is not wrapped again.
        assertEquals("<a href=\"http://a.example\">http://a.example</a> and <a href=\"http://a.example\">http://a.example</a>",
                WebHelper.linkLinks("http://a.example and http://a.example"));
    }

    @Test
    public void resourceIdsBecomeTheirTextAndStringsStayAsTheyAre() {
        // Int arguments are resolved as string resources, strings are appended as given, and
        // everything is joined in argument order.
        String url = StringHelper.build(RuntimeEnvironment.getApplication(), R.string.base_url, R.string.music_url, "/", "1261");
        assertEquals("http://127.0.0.1:8765/music/1261", url);
    }
}
