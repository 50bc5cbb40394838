/*
 * Exercises the weight-loss plan form row by row: open() launches it for member 20001 and waits
 * for list children, and helpers tap rows, answer their dialogs, type into input rows around focus
 * changes, and press commit. savedPlan() reads the plan back through the business class's
 * listener, so assertions check what the backend stored and not only what the screen shows. setUp
 * resets the backend and clears sticky EventBus events, because a successful save leaves a sticky
 * OpenRecipesEvent whose absence another test checks.
 */
package com.taobao.selvodor.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.taobao.alijk.mvp.view.FdWeightLossRecipesActivityView;
import com.taobao.alijk.utils.DateTimeUtil;
import com.taobao.ecoupon.network.IRemoteBusinessRequestListener;
import com.taobao.ecoupon.network.business.RemoteBusiness;
import com.taobao.selvodor.Await;
import com.taobao.selvodor.business.LoseWeightAndRecipesBusiness;
import com.taobao.selvodor.business.out.LossPlanOutData;
import com.taobao.selvodor.event.OpenRecipesEvent;
import com.taobao.selvodor.fd.intelligent.care.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import de.greenrobot.event.EventBus;
import mtopsdk.mtop.domain.MtopResponse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The weight-loss plan form, opened as the weight recipe card opens it (the member's id in
 * bundle_memberUserId), with the backend replacement keeping the account holder's plan (seed: 172
 * cm, born 1985-03-12, latest weight 70.1 kg).
 */
@RunWith(RobolectricTestRunner.class)
public class OpenWeightLossProgramActivityTest {
    /**
     * The current form; open() replaces it, so the helpers act on the latest instance.
     */
    private OpenWeightLossProgramActivity plan;

    @Before
    public void setUp() {
        Backend.reset();
        // Clears any sticky event left by an earlier save, so the refused-save test's null check
        // depends only on its own steps.
        EventBus.getDefault().removeAllStickyEvents();
    }

    private void open() throws Exception {
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), OpenWeightLossProgramActivity.class.getName());
        intent.putExtra("bundle_memberUserId", "20001");
        plan = Robolectric.buildActivity(OpenWeightLossProgramActivity.class, intent).setup().get();
        // The helpers use laid-out child views rather than adapter items, so the wait is for the
        // list to exist and hold children.
        Await.until(() -> list() != null && list().getChildCount() > 0);
    }

    private ListView list() {
        return (ListView) plan.findViewById(R.id.data_list);
    }

    private View row(int position) throws Exception {
        // getChildAt counts from the first visible child, so positions match adapter positions
        // only while the list is scrolled to its top and the needed rows are on screen.
        Await.until(() -> list().getChildCount() > position);
        return list().getChildAt(position);
    }

    private String value(int position) throws Exception {
        TextView view = (TextView) row(position).findViewById(R.id.pop_name);
        // An empty field falls back to its hint, which is how rows without a value show their
        // prompt.
        return view.getText().length() > 0 ? view.getText().toString() : view.getHint().toString();
    }

    /** Taps a row and the choice of the dialog it opens. */
    private void choose(int position, String choice) throws Exception {
        // performItemClick passes the row view and position to the list's item click listener,
        // which opens that row's dialog.
        list().performItemClick(row(position), position, 0);
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), choice).performClick();
        Await.until(() -> true);
    }

    /** Taps a row, turns its wheel or date picker, and confirms. */
    private void pick(int position, int wheel, int year, int month, int day) throws Exception {
        list().performItemClick(row(position), position, 0);
        View frame = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // If the dialog has a wheel, its value is set; otherwise the dialog is taken to hold a
        // date picker, and the 1-based month is shifted to DatePicker's 0-based month.
        NumberPicker picker = find(frame, NumberPicker.class);
        if (picker != null) {
            picker.setValue(wheel);
        } else {
            find(frame, DatePicker.class).updateDate(year, month - 1, day);
        }
        find(frame, plan.getString(R.string.framework_confirm)).performClick();
        Await.until(() -> true);
    }

    /** Types into an input row as the user does: focus, text, then the focus leaves. */
    private void type(int position, String text) throws Exception {
        EditText input = (EditText) row(position).findViewById(R.id.pop_name);
        // Focus is gained, the text set and focus cleared in that order, so code that acts on
        // focus loss sees the new text.
        input.requestFocus();
        input.setText(text);
        input.clearFocus();
        Await.until(() -> true);
    }

    private void commit() throws Exception {
        plan.findViewById(R.id.commit_data).performClick();
        Await.until(() -> true);
    }

    private static View find(View view, String text) {
        // Returns a View rather than a TextView, since callers only click what it finds.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first, returning the first view of the type; pick relies on it returning null when
        // the dialog has no NumberPicker.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The plan the backend holds now. */
    private static LossPlanOutData savedPlan() throws Exception {
        // An array slot lets the anonymous listener store the result; an error stores the
        // MtopResponse, so the cast below throws ClassCastException and the test fails when the
        // read fails.
        final Object[] out = {null};
        LoseWeightAndRecipesBusiness business = new LoseWeightAndRecipesBusiness();
        business.setRemoteBusinessRequestListener(new IRemoteBusinessRequestListener() {
            public void onSuccess(RemoteBusiness b, Object c, int t, Object data) {
                out[0] = data;
            }

            public void onError(RemoteBusiness b, Object c, int t, MtopResponse r) {
                out[0] = r;
            }
        });
        business.getLossPlan();
        Await.until(() -> out[0] != null);
        return (LossPlanOutData) out[0];
    }

    @Test
    public void losePlanIsSavedWithItsFinishDateAndOpensTheRecipes() throws Exception {
        open();
        // The first five rows show gender, birthday, height, latest weight and the goal prompt
        // taken from the seed plan.
        assertEquals("男 1985-03-12 172 70.1 请选择", value(0) + " " + value(1) + " " + value(2) + " " + value(3) + " " + value(4));
        assertFalse(plan.findViewById(R.id.commit_data).isEnabled());

        // Choosing weight loss twice must not add rows twice: that choice adds two rows to the
        // five, keeping shape removes them, and choosing loss again brings them back with 0.5kg a
        // week shown.
        choose(4, "我要减重");
        choose(4, "我要减重");
        assertEquals(7, list().getAdapter().getCount());
        choose(4, "保持塑形");
        assertEquals(5, list().getAdapter().getCount());
        choose(4, "我要减重");
        assertEquals(7, list().getAdapter().getCount());
        assertEquals("0.5kg", value(6));

        type(5, "65");
        // (70.1 - 65) / 0.5 kg a week = 71.4 days, rounded up.
        String finish = DateTimeUtil.date2String(System.currentTimeMillis() + 72 * 24 * 3600 * 1000L);
        assertEquals(finish, ((TextView) plan.findViewById(R.id.completion_time)).getText().toString());
        // Wheel index 9 is the 1.0kg entry, per the assertion below; the date arguments are
        // ignored for wheel rows.
        pick(6, 9, 0, 0, 0);
        assertEquals("1.0kg", value(6));
        // At 1.0 kg a week: 35.7 days, rounded up.
        finish = DateTimeUtil.date2String(System.currentTimeMillis() + 36 * 24 * 3600 * 1000L);
        assertEquals(finish, ((TextView) plan.findViewById(R.id.completion_time)).getText().toString());
        // Month 4 is passed as 3 to the DatePicker; the row shows it without zero padding, while
        // the saved plan pads it.
        pick(1, 0, 1986, 4, 5);
        assertEquals("1986-4-5", value(1));
        commit();
        Await.until(() -> plan.isFinishing());

        LossPlanOutData saved = savedPlan();
        // A saved weight-loss plan reads lossLevel 1; a plan never saved reads -1, as the refusal
        // tests check.
        assertEquals(1, saved.lossLevel);
        assertEquals("65.0 1.0 " + finish + " 1986-04-05", saved.weightGoal + " " + saved.lossPerWeek + " " + saved.finishDate + " " + saved.birthday);
        // A successful save posts a sticky OpenRecipesEvent for the member and starts the recipes
        // screen.
        assertEquals("20001", EventBus.getDefault().getStickyEvent(OpenRecipesEvent.class).mMemberUserId);
        Intent next = shadowOf(plan).getNextStartedActivity();
        assertEquals(FdWeightLossRecipesActivityView.class.getName(), next.getComponent().getClassName());

        // Opening the form again loads the stored plan: the two loss rows return and the goal
        // shows as 65.0, as the backend returns it.
        open();
        assertEquals(7, list().getAdapter().getCount());
        assertEquals("1986-04-05 我要减重 65.0 1.0kg", value(1) + " " + value(4) + " " + value(5) + " " + value(6));
        assertEquals(finish, ((TextView) plan.findViewById(R.id.completion_time)).getText().toString());
    }

    @Test
    public void goalAboveCurrentWeightIsRefused() throws Exception {
        open();
        choose(4, "我要减重");
        // A goal of 75 is above the latest weight of 70.1, so commit is refused with a range toast
        // and the backend keeps no plan.
        type(5, "75");
        commit();
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("目标体重的录入范围"));
        assertFalse(plan.isFinishing());
        assertEquals(-1, savedPlan().lossLevel);
    }

    @Test
    public void missingOrUnlikelyHeightIsRefused() throws Exception {
        open();
        choose(4, "保持塑形");
        // An empty height disables commit; 30 enables it again but is rejected on commit with the
        // range message.
        type(2, "");
        assertFalse(plan.findViewById(R.id.commit_data).isEnabled());
        type(2, "30");
        commit();
        assertEquals(plan.getString(R.string.selvodor_dialog_weight_range), ShadowToast.getTextOfLatestToast());
        assertFalse(plan.isFinishing());
        assertEquals(-1, savedPlan().lossLevel);
    }

    @Test
    public void refusedSaveIsToldAndThePlanStaysOpen() throws Exception {
        open();
        choose(4, "保持塑形");
        // The failure is set up after the form has loaded, so only the save call fails and not the
        // load.
        Backend.get().failNext("mtop.selvodor.fmhealth.smart.weight.editlossplan", "FAIL_BIZ_PARAM_ERROR", "出生日期不正确");
        commit();
        Await.until(() -> "出生日期不正确".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(plan.isFinishing());
        // A refused save leaves neither a sticky event nor a started recipes screen.
        assertNull(EventBus.getDefault().getStickyEvent(OpenRecipesEvent.class));
        assertNull(shadowOf(plan).getNextStartedActivity());
    }
}
