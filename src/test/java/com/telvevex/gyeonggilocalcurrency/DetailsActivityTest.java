/*
 * Tests the details screen with Robolectric. One test opens it from the main menu. Another checks
 * the 31 tabs, their titles from the web_fragment_1 to web_fragment_31 strings, the URLs their
 * WebView pages load, and home and back leading to MainSubActivity. A last test checks the size
 * and circles expected from aa in two orientations. The helpers idle the main looper and read what
 * Robolectric recorded: started intents and the last URL each WebView loaded.
 */
package com.telvevex.gyeonggilocalcurrency;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.material.tabs.TabLayout;
import com.tnkfactory.ad.pub.aa;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DetailsActivityTest {

    private static String clickMenu(Activity activity, int id) {
        // Idles first so posted setup finishes before the menu item is triggered. It returns the
        // class name of the started activity, and throws if none was started.
        shadowOf(Looper.getMainLooper()).idle();
        ((Toolbar) activity.findViewById(R.id.action_bar)).getMenu().performIdentifierAction(id, 0);
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private static String url(DetailsActivity activity, int position) {
        // Looks the page up by the "android:switcher:<pager id>:<position>" tag that
        // FragmentPagerAdapter gives its fragments. Only pages the pager has already created can
        // be found.
        View page = activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + position).getView();
        return shadowOf((WebView) page.findViewById(R.id.wv_details)).getLastLoadedUrl();
    }

    @Test
    public void mainMenuItemOpensDetails() {
        MainSubActivity main = Robolectric.buildActivity(MainSubActivity.class).setup().get();
        assertEquals(DetailsActivity.class.getName(), clickMenu(main, R.id.set_details));
    }

    @Test
    public void tabsShowTheirCityPagesAndHomeAndBackLeadToMain() {
        DetailsActivity details = Robolectric.buildActivity(DetailsActivity.class).setup().get();
        TabLayout tabs = details.findViewById(R.id.tabs_detail);
        // Tab i is expected to show string web_fragment_(i+1), so tab 0 shows web_fragment_1 and
        // tab 30 shows web_fragment_31.
        assertEquals(31, tabs.getTabCount());
        for (int i = 0; i < 31; i++) {
            int title = details.getResources().getIdentifier("web_fragment_" + (i + 1), "string", details.getPackageName());
            assertEquals(details.getString(title), tabs.getTabAt(i).getText());
        }
        assertEquals("가평군", tabs.getTabAt(0).getText());
        assertTrue(url(details, 0).startsWith("http://www.gp.go.kr/"));
        // Selecting the last tab makes the pager create that page, and idling lets its WebView
        // load before its URL is read.
        tabs.getTabAt(30).select();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("화성시", tabs.getTabAt(30).getText());
        assertTrue(url(details, 30).startsWith("http://www.hscity.go.kr/"));

        assertEquals(MainSubActivity.class.getName(), clickMenu(details, R.id.map_menu_go_home));
        // Back both finishes the details screen and starts MainSubActivity.
        details.onBackPressed();
        assertTrue(details.isFinishing());
        assertEquals(MainSubActivity.class.getName(), shadowOf(details).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void dotsMeasureAndDrawTheSelectedOneFilled() {
        // The activity is only built, not set up, and serves just as a Context.
        Activity activity = Robolectric.buildActivity(Activity.class).get();
        // Orientation 1 swaps the expected width and height. at[orientation] picks the coordinate
        // along the row, so one list of expected strings serves both orientations.
        for (int orientation : new int[]{0, 1}) {
            aa dots = new aa(activity, orientation); // density 1: radius 4 px, line 1 px
            dots.setCount(5);
            dots.a(2);
            int spec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
            dots.measure(spec, spec);
            int along = 5 * 3 * 4 - 4 + 10, across = 4 * 2 + 10; // 66 and 18
            // Expected centres step 12 px apart starting at 9 (9, 21, …, 57), and 57 + 9 = 66
            // matches the along size.
            int w = orientation == 1 ? across : along, h = orientation == 1 ? along : across;
            assertEquals(w, dots.getMeasuredWidth());
            assertEquals(h, dots.getMeasuredHeight());
            dots.layout(0, 0, w, h);
            List<String> drawn = new ArrayList<>();
            // The Canvas subclass records each drawCircle call as text instead of drawing it.
            dots.draw(new Canvas() {
                @Override
                public void drawCircle(float x, float y, float r, Paint p) {
                    float[] at = {x, y}; // along the row, then across
                    drawn.add(at[orientation] + "," + at[1 - orientation] + " " + r + " " + p.getStyle() + " " + Integer.toHexString(p.getColor()));
                }
            });
            // Only the third circle is expected filled at radius 4.0; the other four are strokes
            // at 3.5.
            assertEquals(Arrays.asList("9.0,9.0 3.5 STROKE ffbbbbbb", "21.0,9.0 3.5 STROKE ffbbbbbb",
                    "33.0,9.0 4.0 FILL ffffffff", "45.0,9.0 3.5 STROKE ffbbbbbb", "57.0,9.0 3.5 STROKE ffbbbbbb"), drawn);
        }
    }
}
