package com.taobao.alijk.base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taobao.alijk.fd.intelligent.care.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class DdtBaseActivityTest {

    /** Counts retries. */
    public static class Page extends DdtBaseActivity {
        int retries;

        @Override
        public void onRefreshBtnClicked(View view) {
            super.onRefreshBtnClicked(view);
            retries++;
        }
    }

    @Test
    public void theNetErrorViewsRetryButtonCallsOnRefreshBtnClickedAndHidesTheView() {
        Page page = Robolectric.buildActivity(Page.class).setup().get();
        page.setContentView(new TextView(page));
        page.showNetErrorView();
        ViewGroup root = (ViewGroup) page.getTopView();

        assertNotNull(shown(root, page.getString(R.string.framework_net_error)));
        shown(root, page.getString(R.string.framework_retry)).performClick();

        assertEquals(1, page.retries);
        assertNull(shown(root, page.getString(R.string.framework_net_error)));
    }

    /** The shown text view with this text, or null. */
    private static TextView shown(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = shown(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
