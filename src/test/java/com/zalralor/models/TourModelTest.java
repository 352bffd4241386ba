/*
 * Checks `TourModel`. Shows are split into upcoming and past by their "timestamp" against the
 * current time, the distinct days are collected, and the shows are grouped under their day. The
 * timestamps are built relative to now, so the split holds whenever the test runs.
 */
package com.zalralor.models;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Shows split into upcoming and past by their time, and sessions grouped by day. */
@RunWith(RobolectricTestRunner.class)
public class TourModelTest {

    private static Map<String, Object> show(String venue, String timestamp) {
        Map<String, Object> row = new HashMap<String, Object>();
        row.put("venue", venue);
        row.put("timestamp", timestamp);
        return row;
    }

    private static List<String> venues(List<DataRow> rows) {
        List<String> out = new ArrayList<String>();
        for (DataRow row : rows) {
            out.add(row.getValue("venue"));
        }
        return out;
    }

    @Test
    public void upcomingAndPastSplitAndSameDayRowsGroup() {
        // The date part of each timestamp is its first ten characters, which is what `substring(0,
        // 10)` takes below.
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long day = 24L * 3600 * 1000;
        String later = f.format(new Date(System.currentTimeMillis() + 3 * day));
        // Falls on the same day as the later show, at 23:59, so it is also upcoming and groups
        // with it.
        String sameDayLater = later.substring(0, 10) + " 23:59:00";
        String earlier = f.format(new Date(System.currentTimeMillis() - 3 * day));
        Map<String, Object> root = new HashMap<String, Object>();
        root.put("items", new ArrayList<Object>(Arrays.asList(show("Coliseu", later), show("Old Hall", earlier),
                show("Late Club", sameDayLater))));
        TourModel model = new TourModel(root);

        // Upcoming shows are Coliseu and Late Club in that order. The past list holds only Old
        // Hall.
        assertEquals(Arrays.asList("Coliseu", "Late Club"), venues(model.getShows(true)));
        assertEquals(Arrays.asList("Old Hall"), venues(model.getShows(false)));

        List<DataRow> all = model.getData();
        List<String> days = model.getGroups(all);
        // The earlier day comes first even though the feed lists a later show first.
        assertEquals(Arrays.asList(earlier.substring(0, 10), later.substring(0, 10)), days);
        // The later day's group holds both shows that fall on it.
        assertEquals(Arrays.asList("Coliseu", "Late Club"), venues(model.getToursGroupedByDate(all, days).get(days.get(1))));
    }
}
