/*
 * Checks the orders `VideosModel.getVideos` returns for three videos with different "created" and
 * "plays" values. Code 1 sorts newest first, code 2 most played first, and code 0 keeps feed
 * order.
 */
package com.zalralor.models;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The videos' two tabs: recent (newest first) and popular (most played first); other codes keep feed order. */
public class VideosModelTest {

    private static Map<String, Object> video(String title, String created, String plays) {
        Map<String, Object> row = new HashMap<String, Object>();
        row.put("title", title);
        row.put("created", created);
        row.put("plays", plays);
        return row;
    }

    private static List<String> titles(List<DataRow> rows) {
        List<String> out = new ArrayList<String>();
        for (DataRow row : rows) {
            out.add(row.getValue("title"));
        }
        return out;
    }

    @Test
    public void recentAndPopularOrders() {
        Map<String, Object> root = new HashMap<String, Object>();
        // A is the oldest with 1200 plays, B is in the middle with 300, and C is the newest with
        // 5000.
        root.put("items", new ArrayList<Object>(Arrays.asList(video("A", "2026-11-01 10:00:00", "1200"),
                video("B", "2026-11-20 10:00:00", "300"), video("C", "2026-11-25 10:00:00", "5000"))));
        VideosModel model = new VideosModel(root);
        assertEquals(Arrays.asList("C", "B", "A"), titles(model.getVideos(1)));
        // C(5000), A(1200), B(300) shows plays are compared as numbers. As strings, "300" would
        // sort ahead of "1200".
        assertEquals(Arrays.asList("C", "A", "B"), titles(model.getVideos(2)));
        assertEquals(Arrays.asList("A", "B", "C"), titles(model.getVideos(0)));
    }
}
