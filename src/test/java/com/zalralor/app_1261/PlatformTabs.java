package com.zalralor.app_1261;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Tab hosts as the platform runs them (named in robolectric.properties). Robolectric's own shadows
 * of TabHost, TabSpec, ActivityGroup and TabActivity keep tabs in lists and start no tab activity;
 * these let the framework's classes run, and the LocalActivityManager stands in for the part of
 * the platform Robolectric lacks: it creates each tab's activity as a child of the host (its
 * getParent()), follows the host's lifecycle, and hands the child's window to the tab.
 */
public final class PlatformTabs {
    private PlatformTabs() {
    }

    @Implements(TabHost.class)
    public static class RealTabHost extends ShadowViewGroup {
    }

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }

    @Implements(ActivityGroup.class)
    public static class RealActivityGroup extends ShadowActivity {
    }

    @Implements(TabActivity.class)
    public static class RealTabActivity extends RealActivityGroup {
    }

    @Implements(LocalActivityManager.class)
    public static class LocalActivities {
        @RealObject
        private LocalActivityManager real;
        /**
         * Keyed by tab id in start order, which is also the order removeAllActivities destroys
         * them in.
         */
        private final Map<String, ActivityController<? extends Activity>> children = new LinkedHashMap<>();
        private ActivityController<? extends Activity> current;

        @Implementation
        @SuppressWarnings("unchecked")
        protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
            ActivityController<? extends Activity> child = children.get(id);
            // As the platform does: another intent, or one that clears the top, replaces the activity.
            if (child != null && (!intent.filterEquals(child.get().getIntent()) || (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0)) {
                child.pause().stop().destroy();
                children.remove(id);
                // Cleared so that the pause further down is never sent to the child that was just
                // destroyed.
                current = current == child ? null : current;
                child = null;
            }
            if (child == null) {
                Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
                child = Robolectric.buildActivity(cls, intent);
                // The manager's mParent is the host activity. The child gets it both as a field
                // and on its shadow, so getParent() returns the host either way.
                Activity parent = ReflectionHelpers.getField(real, "mParent");
                ReflectionHelpers.setField(Activity.class, child.get(), "mParent", parent);
                ((ShadowActivity) org.robolectric.shadow.api.Shadow.extract(child.get())).setParent(parent);
                ReflectionHelpers.setField(Activity.class, child.get(), "mEmbeddedID", id);
                // An embedded window, as Activity.attach makes it for a child: inside the host's, no bar of its own.
                child.get().getWindow().setContainer(parent.getWindow());
                child.get().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                // Registered before create, so getActivity(id) already finds the child during its
                // own onCreate.
                children.put(id, child);
                // There is no saved state, so every tab starts fresh, in line with
                // saveInstanceState returning null.
                child.create().start().postCreate(null);
            }
            // The tab left behind is only paused. It stays in children and is stopped by
            // dispatchStop or destroyed with the rest.
            if (current != null && current != child) {
                current.pause();
            }
            current = child;
            child.resume();
            return child.get().getWindow();
        }

        @Implementation
        protected Activity getCurrentActivity() {
            return current == null ? null : current.get();
        }

        @Implementation
        protected Activity getActivity(String id) {
            return children.containsKey(id) ? children.get(id).get() : null;
        }

        /**
         * Children are created in startActivity, so there is nothing to do here and the state is
         * dropped.
         */
        @Implementation
        protected void dispatchCreate(Bundle state) {
        }

        @Implementation
        protected Bundle saveInstanceState() {
            return null;
        }

        @Implementation
        protected void dispatchResume() {
            // Only the shown tab follows the host's resume and pause. The others were paused when
            // they were left.
            if (current != null) {
                current.resume();
            }
        }

        @Implementation
        protected void dispatchPause(boolean finishing) {
            if (current != null) {
                current.pause();
            }
        }

        @Implementation
        protected void dispatchStop() {
            // Stop reaches every child, the paused background tabs included.
            for (ActivityController<? extends Activity> child : children.values()) {
                child.stop();
            }
        }

        @Implementation
        protected void dispatchDestroy(boolean finishing) {
            removeAllActivities();
        }

        @Implementation
        protected Window destroyActivity(String id, boolean finish) {
            // An unknown id does nothing and returns null. The finish flag is not consulted.
            ActivityController<? extends Activity> child = children.remove(id);
            if (child != null) {
                child.pause().stop().destroy();
                if (child == current) {
                    current = null;
                }
            }
            return child == null ? null : child.get().getWindow();
        }

        @Implementation
        protected void removeAllActivities() {
            // The keys are copied first because destroyActivity removes entries from the map.
            // Iterating keySet directly would throw ConcurrentModificationException.
            for (String id : children.keySet().toArray(new String[0])) {
                destroyActivity(id, true);
            }
        }
    }
}
