/*
 * Checks the guide screen end to end. It has three pages, and a row of dots whose enabled one
 * follows the current page. The button pressed on the last page opens the local login page as a
 * WEEX view intent, records the guide as seen and finishes the guide.
 */
package com.syrilia.bmall;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import com.syrilia.bmall.guide.GuideActivity;
import com.syrilia.bmall.util.SpUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

    /**
     * Renders the dot row as text, with o for an enabled dot and . for a disabled one, so ".o."
     * means the second page is current.
     */
    private static String litDots(LinearLayout dots) {
        StringBuilder lit = new StringBuilder();
        for (int i = 0; i < dots.getChildCount(); i++) {
            lit.append(dots.getChildAt(i).isEnabled() ? 'o' : '.');
        }
        return lit.toString();
    }

    @Test
    public void dotsFollowPagesAndLastButtonOpensLogin() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        ViewPager pager = guide.findViewById(R.id.viewpager);
        LinearLayout dots = guide.findViewById(R.id.guide_bottom_l);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("o..", litDots(dots));
        // A jump straight from the first page to the last must move the lit dot too, not only
        // single steps.
        pager.setCurrentItem(2);
        assertEquals("..o", litDots(dots));
        pager.setCurrentItem(1);
        assertEquals(".o.", litDots(dots));

        pager.setCurrentItem(2);
        // The button is pressed from the last page, where it is shown to act.
        guide.findViewById(R.id.guide_jump_btn).performClick();
        Intent login = shadowOf(guide).getNextStartedActivity();
        assertEquals("file:///storage/emulated/0/Android/data/com.syrilia.bmall/files/views/home/login.js?fileId=login",
                login.getDataString());
        assertTrue(login.hasCategory("com.taobao.android.intent.category.WEEX"));
        assertTrue(login.getBooleanExtra("isLocal", false));
        // The intent must resolve to WXPageActivity through the manifest, not only carry the right
        // data.
        assertEquals(WXPageActivity.class.getName(),
                guide.getPackageManager().resolveActivity(login, 0).activityInfo.name);
        // The stored 1 is what makes the splash screen skip the guide on later starts.
        assertEquals(1, SpUtil.get(guide, "is_to_guide", 0));
        assertTrue(guide.isFinishing());
    }
}
