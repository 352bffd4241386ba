/*
 * Checks the group index `ItemsModel` builds from an "items" list whose rows carry a "group"
 * value. Groups are deduplicated in first-seen order, and positions map both ways between items
 * and groups.
 */
package com.zalralor.models;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The speakers' group strip: groups in first-seen order, an item's group, a group's first item. */
public class ItemsModelTest {

    private static Map<String, Object> item(String title, String group) {
        Map<String, Object> row = new HashMap<String, Object>();
        row.put("title", title);
        row.put("group", group);
        return row;
    }

    @Test
    public void groupsMapToPositionsBothWays() {
        // Keynotes appears at positions 0 and 2 but is listed as a group only once, before Panels
        // and Workshops.
        List<Object> items = new ArrayList<Object>(Arrays.asList(item("Dana", "Keynotes"), item("Lee", "Panels"),
                item("Kim", "Keynotes"), item("Sam", "Workshops")));
        Map<String, Object> root = new HashMap<String, Object>();
        root.put("items", items);
        ItemsModel model = new ItemsModel(root);

        assertEquals(Arrays.asList("Keynotes", "Panels", "Workshops"), model.getGroups());
        // Kim at position 2 is in Keynotes, group 0. Sam at position 3 is in Workshops, group 2.
        assertEquals(0, model.getGroupPositionForItem(2));
        assertEquals(2, model.getGroupPositionForItem(3));
        assertEquals(1, model.getFirstItemPositionForGroup("Panels"));
        assertEquals(3, model.getFirstItemPositionForGroup("Workshops"));
        // A group no row has gives position 0.
        assertEquals(0, model.getFirstItemPositionForGroup("Nobody"));
    }
}
