/*
 * Checks `LockedContentManager`'s item states: never locked, locked, and unlocked. After an
 * unlock, the singleton is cleared so a new instance has to rebuild the states from what was
 * stored, then the unlock is checked for the same group and section and for other cases.
 */
package com.zalralor.helpers;

import static org.junit.Assert.assertEquals;

import com.zalralor.app_1261.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Locked items stay locked until unlocked, an unlock holds for its group, and both survive a new start. */
@RunWith(RobolectricTestRunner.class)
public class LockedContentManagerTest {

    @Test
    public void statesSurviveANewInstance() {
        TestApp.fresh();
        LockedContentManager locks = LockedContentManager.getInstance();
        // With an empty second argument and last argument "0" the item is never locked. Group g1
        // with "1" starts locked.
        assertEquals(LockedContentManager.NEVER_LOCKED, locks.getItemState("1", "", "Music", "0"));
        assertEquals(LockedContentManager.LOCKED, locks.getItemState("1", "g1", "Music", "1"));
        locks.unlockItem("1", "g1", "Music", "e4m");

        // Clears the private static singleton so `getInstance` builds a new manager, which can
        // only know about the unlock from stored state.
        ReflectionHelpers.setStaticField(LockedContentManager.class, "instance", null);
        locks = LockedContentManager.getInstance();
        // A different first argument in group g1 and Music is unlocked, so the unlock covers the
        // group. The same group under Videos, and an empty group, stay locked.
        assertEquals(LockedContentManager.UNLOCKED, locks.getItemState("2", "g1", "Music", "1"));
        assertEquals(LockedContentManager.LOCKED, locks.getItemState("2", "g1", "Videos", "1"));
        assertEquals(LockedContentManager.LOCKED, locks.getItemState("3", "", "Music", "1"));
    }
}
