/*
 * Reads layouts.txt line by line, each line being a layout name, a colon and space-separated
 * id=Class entries. It inflates each layout inside one themed activity and checks that every
 * listed id resolves to an instance of the expected class. Problems go into a list instead of
 * ending the run, so one failing assertion at the end reports every broken layout at once.
 * Fragment entries are looked up in the activity's support fragment manager, where <fragment> tags
 * register them, not in the view tree.
 */
package com.jalleno;

import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.xmlpull.v1.XmlPullParser;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Every layout the code names inflates with the app's theme and holds each view the code looks up in it, of the
 * class the code takes it for. The data (layouts.txt beside this class) lists them layout by layout.
 */
@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    /** A FragmentActivity (for the layouts' <fragment> tags) with the app's theme. */
    public static class Host extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme is set before super.onCreate, which reads it. Every layout inflated later
            // from this activity resolves its theme attributes against AppTheme.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }
    }

    @Test
    public void everyLayoutHoldsTheViewsTheCodeLooksUpWithTheirClasses() throws Exception {
        Host activity = Robolectric.setupActivity(Host.class);
        Resources res = activity.getResources();
        List<String> faults = new ArrayList<>();
        // The data file is a classpath resource found next to this class and is read as UTF-8; a
        // line such as "x: .=LinearLayout title=TextView" names the layout, then its entries.
        BufferedReader data = new BufferedReader(new InputStreamReader(getClass().getResourceAsStream("layouts.txt"), "UTF-8"));
        for (String line; (line = data.readLine()) != null; ) {
            if (line.startsWith("#") || line.trim().isEmpty()) continue;
            String layout = line.substring(0, line.indexOf(':'));
            // getIdentifier answers 0 for an unknown name, so the fault is recorded and the rest
            // of that line is skipped.
            int layoutId = res.getIdentifier(layout, "layout", "com.jalleno");
            if (layoutId == 0) {
                faults.add(layout + ": no such layout");
                continue;
            }
            View root;
            try {
                // Inflating into a throwaway FrameLayout lets the root's layout params apply.
                // attachToRoot is true only for a merge root, and then the returned view is the
                // FrameLayout itself, so lookups search its children.
                root = activity.getLayoutInflater().inflate(layoutId, new FrameLayout(activity), isMerge(res, layoutId));
            } catch (RuntimeException e) {
                // Any RuntimeException, such as an inflate error, becomes one fault and the loop
                // moves on to the next line.
                faults.add(layout + ": does not inflate: " + e);
                continue;
            }
            // A line with nothing after the colon splits into a single empty string, which the
            // check below skips.
            for (String entry : line.substring(line.indexOf(':') + 1).trim().split("\\s+")) {
                if (entry.isEmpty()) continue;
                // Each entry must contain '=': without one, indexOf gives -1, substring throws,
                // and the test errors instead of recording a fault.
                String id = entry.substring(0, entry.indexOf('=')), className = entry.substring(entry.indexOf('=') + 1);
                Class<?> expected = classNamed(className);
                Object found;
                // "." names the inflated root, which for a merge layout is the FrameLayout parent.
                if (id.equals(".")) {
                    found = root;
                } else {
                    // A prefixed id such as "android:list" becomes "android:id/list", a qualified
                    // name getIdentifier resolves in that package; a bare "title" stays as it is
                    // and resolves in com.jalleno.
                    int viewId = res.getIdentifier(id.replace(":", ":id/"), "id", "com.jalleno");
                    if (viewId == 0) {
                        faults.add(layout + ": no id named " + id + " (expected " + className + ")");
                        continue;
                    }
                    found = Fragment.class.isAssignableFrom(expected)
                            ? activity.getSupportFragmentManager().findFragmentById(viewId) : root.findViewById(viewId);
                }
                if (found == null) {
                    faults.add(layout + ": id " + id + " missing (expected " + className + ")");
                } else if (!expected.isInstance(found)) {
                    faults.add(layout + ": id " + id + " is a " + found.getClass().getName() + ", expected " + className);
                }
            }
        }
        // Passes only when no line produced a fault; otherwise the message lists them all, one per
        // line.
        assertTrue("Layout faults:\n" + String.join("\n", faults), faults.isEmpty());
    }

    /** A layout whose root is <merge> inflates only into a parent. */
    private static boolean isMerge(Resources res, int layoutId) throws Exception {
        // The compiled layout XML is parsed and advanced to its first start tag, which is the root
        // element whose name decides merge or not.
        XmlResourceParser parser = res.getLayout(layoutId);
        while (parser.next() != XmlPullParser.START_TAG) { }
        return parser.getName().equals("merge");
    }

    private static Class<?> classNamed(String name) throws ClassNotFoundException {
        // A dotted name is taken as fully qualified. A bare one tries android.widget first, then
        // android.view, so "TextView" resolves to android.widget.TextView and "View" falls through
        // to android.view.View; a name found in neither throws out of the test.
        if (name.contains(".")) return Class.forName(name);
        try {
            return Class.forName("android.widget." + name);
        } catch (ClassNotFoundException e) {
            return Class.forName("android.view." + name);
        }
    }
}
