/*
 * Exercises the plan screens from home against the API stub. The flows are adding a plan with a
 * time range and chosen days, refusing an end time that is not after the start, editing a stored
 * plan's time and days, switching a plan between working and keep from its row, and deleting after
 * a confirm. Each screen is built from the intent the previous one started, as the system would,
 * and pickers are moved through NumberPicker's internal setter so their listeners fire. Results
 * are checked twice: in the stub's stored plans and in home's list rows and count label.
 */
package com.fennolor.parentsassistant.fun.add;

import static com.fennolor.parentsassistant.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fennolor.parentsassistant.TestApp;
import com.fennolor.parentsassistant.R;
import com.fennolor.parentsassistant.fun.home.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.List;

import stubs.ApiServer;
import stubs.StubServers;

/** Add, edit, switch and delete a plan, from home against the API stub. */
@RunWith(RobolectricTestRunner.class)
public class PlanTest {
    /**
     * T is the separator the stub stores between start and end, so a plan reads "08:00" + T +
     * "09:30"; A is the TV bound to this phone.
     */
    private static final String ME = "client-plan", A = "TV-0001-A", T = "\t\t-\t\t";

    private ActivityController<HomeActivity> controller;
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        TestApp.start(ME);
        // Bound before home opens, so home's device count shows 1.
        StubServers.api().bind(ME, A);
    }


    private void open(int plans) throws Exception {
        controller = Robolectric.buildActivity(HomeActivity.class).setup();
        home = controller.get();
        // Waits until the list has that many rows, the plan label shows the same number, and the
        // device label shows 1.
        waitFor(() -> list().getChildCount() == plans && String.valueOf(plans).equals(text(home, R.id.textv_home_plan_value))
                && "1".equals(text(home, R.id.textv_home_device_value)));
    }

    private ListView list() {
        return (ListView) home.findViewById(R.id.homelistv);
    }

    /**
     * One string per visible row, time then days, for example "08:00-09:30 周一、周三".
     */
    private List<String> rows() {
        List<String> l = new ArrayList<String>();
        for (int i = 0; i < list().getChildCount(); i++) {
            View row = list().getChildAt(i);
            l.add(text(row, R.id.plane_time) + " " + text(row, R.id.plane_week));
        }
        return l;
    }

    private static String text(Object in, int id) {
        // Accepts either an Activity or a row view, so the same lookup serves screens and list
        // rows.
        View v = in instanceof Activity ? ((Activity) in).findViewById(id) : ((View) in).findViewById(id);
        return ((TextView) v).getText().toString();
    }

    /** The screen the given one started, as the system would open it. */
    private static <A extends Activity> A next(Activity from, Class<A> cls) {
        Intent i = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), i.getComponent().getClassName());
        return Robolectric.buildActivity(cls, i).setup().get();
    }

    private static NumberPicker picker(Activity a, int id) {
        return (NumberPicker) a.findViewById(id);
    }

    /** A user's scroll of the picker to value: it ends as a value change the listener hears. */
    private static void scroll(Activity a, int id, int value) {
        // setValue does not call the value-change listener; the internal setter with true as its
        // second argument does, as a finger scroll would.
        ReflectionHelpers.callInstanceMethod(NumberPicker.class, picker(a, id), "setValueInternal",
                ClassParameter.from(int.class, value), ClassParameter.from(boolean.class, true));
    }

    private static ApiServer.Plan only() {
        // Fails unless the stub holds exactly one plan for A.
        List<ApiServer.Plan> l = StubServers.api().plans(A);
        assertEquals(1, l.size());
        return l.get(0);
    }

    @Test
    public void aPlanAddedWithTwoDaysReachesTheServerAndShowsOnHome() throws Exception {
        open(0);
        home.findViewById(R.id.butt_home_add).performClick();
        AddHomeActivity add = next(home, AddHomeActivity.class);
        assertEquals("周一 周二 周三 周四 周五", text(add, R.id.tv_repeat_value));
        // Pickers a and b set the start hour and minute, c and d the end ones: 08:00 to 09:30, as
        // the stored time below shows.
        scroll(add, R.id.timepickera, 8);
        scroll(add, R.id.timepickerb, 0);
        scroll(add, R.id.timepickerc, 9);
        scroll(add, R.id.timepickerd, 30);

        // the repeat screen opens with Monday to Friday on; leave Monday and Wednesday
        add.findViewById(R.id.re_repeat).performClick();
        RepeatActivity repeat = next(add, RepeatActivity.class);
        assertTrue(((ToggleButton) repeat.findViewById(R.id.togb_weekfive)).isChecked());
        assertFalse(((ToggleButton) repeat.findViewById(R.id.togb_weeksix)).isChecked());
        // These clicks turn Tuesday, Thursday and Friday off, leaving Monday and Wednesday from
        // the Monday-to-Friday default.
        repeat.findViewById(R.id.re_weektwo).performClick();
        repeat.findViewById(R.id.re_weekfour).performClick();
        repeat.findViewById(R.id.re_weekfive).performClick();
        repeat.findViewById(R.id.relative_repeat_back).performClick();
        // Going back starts a new AddHomeActivity; its pickers still hold 8 and 30, so the chosen
        // time travels through the repeat screen.
        add = next(repeat, AddHomeActivity.class);
        assertEquals("周一 周三", text(add, R.id.tv_repeat_value));
        assertEquals(8, picker(add, R.id.timepickera).getValue());
        assertEquals(30, picker(add, R.id.timepickerd).getValue());

        add.findViewById(R.id.button_addhome_working).performClick();
        // Saving closes the add screen at once, and the request is polled for afterwards.
        assertTrue(add.isFinishing());
        waitFor(() -> StubServers.api().plans(A).size() == 1);
        ApiServer.Plan p = only();
        assertEquals("[08:00" + T + "09:30]", p.time.toString());
        assertEquals("[Mon, Wed]", p.day.toString());
        assertEquals("working", p.status);
        // Home lists the stored "Mon, Wed" as the joined Chinese day names.
        waitFor(() -> "[08:00-09:30 周一、周三]".equals(rows().toString()));
        assertEquals("1", text(home, R.id.textv_home_plan_value));
    }

    @Test
    public void anEndTimeNotAfterTheStartIsRefused() throws Exception {
        open(0);
        home.findViewById(R.id.butt_home_add).performClick();
        AddHomeActivity add = next(home, AddHomeActivity.class);
        scroll(add, R.id.timepickera, 10);
        scroll(add, R.id.timepickerb, 0);
        // The start is 10:00; an end of 09:00 and an end of 10:00 must both be refused with the
        // toast, and the screen must stay open.
        for (int end : new int[]{9, 10}) { // before the start, and equal to it
            scroll(add, R.id.timepickerc, end);
            scroll(add, R.id.timepickerd, 0);
            add.findViewById(R.id.button_addhome_working).performClick();
            assertEquals("结束时间必须晚于开始时间！", text(ShadowToast.getLatestToast().getView(), R.id.toasttext));
            assertFalse(add.isFinishing());
        }
        // Gives any stray request time to arrive before checking that the stub never saw
        // createplan.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(StubServers.api().calls().contains("api/createplan.json"));
        assertEquals(0, StubServers.api().plans(A).size());
    }

    @Test
    public void anEditShowsThePlanAndChangesTheStoredOne() throws Exception {
        // The id is kept to show later that the edit changed this plan rather than adding a second
        // one.
        String id = StubServers.api().addPlan(A, "08:00" + T + "09:00", "Mon,Wed", "working").id;
        open(1);
        // Clicking the row opens the edit screen filled from the plan: title, days and all four
        // picker values.
        list().performItemClick(list().getChildAt(0), 0, 0);
        AddHomeActivity edit = next(home, AddHomeActivity.class);
        assertEquals("编辑计划", text(edit, R.id.textv_addhome_title));
        assertEquals("周一 周三", text(edit, R.id.tv_repeat_value));
        assertEquals(8, picker(edit, R.id.timepickera).getValue());
        assertEquals(0, picker(edit, R.id.timepickerb).getValue());
        assertEquals(9, picker(edit, R.id.timepickerc).getValue());
        assertEquals(0, picker(edit, R.id.timepickerd).getValue());

        // Only the end minute changes, so 09:00 becomes 09:45.
        scroll(edit, R.id.timepickerd, 45);
        edit.findViewById(R.id.button_addhome_working).performClick();
        assertTrue(edit.isFinishing());
        waitFor(() -> only().time.get(0).equals("08:00" + T + "09:45"));
        assertEquals(id, only().id);
        assertEquals("[Mon, Wed]", only().day.toString());
        assertEquals("working", only().status);

        // an edit through the repeat screen keeps its title, closes on save and home, back on top, shows the new days
        controller.pause().resume();
        waitFor(() -> "[08:00-09:45 周一、周三]".equals(rows().toString()));
        list().performItemClick(list().getChildAt(0), 0, 0);
        edit = next(home, AddHomeActivity.class);
        edit.findViewById(R.id.re_repeat).performClick();
        RepeatActivity repeat = next(edit, RepeatActivity.class);
        // Friday is turned on, on top of the plan's Monday and Wednesday.
        repeat.findViewById(R.id.re_weekfive).performClick();
        repeat.findViewById(R.id.relative_repeat_back).performClick();
        edit = next(repeat, AddHomeActivity.class);
        assertEquals("编辑计划", text(edit, R.id.textv_addhome_title));
        assertEquals("周一 周三 周五", text(edit, R.id.tv_repeat_value));
        edit.findViewById(R.id.button_addhome_working).performClick();
        assertTrue(edit.isFinishing());
        waitFor(() -> "[Mon, Wed, Fri]".equals(only().day.toString()));
        controller.pause().resume();
        waitFor(() -> "[08:00-09:45 周一、周三、周五]".equals(rows().toString()));
    }

    @Test
    public void theRowToggleTurnsAWorkingPlanToKeepAndReloads() throws Exception {
        StubServers.api().addPlan(A, "08:00" + T + "09:00", "Mon,Wed", "working");
        open(1);
        ToggleButton toggle = (ToggleButton) list().getChildAt(0).findViewById(R.id.togb_listitem);
        // A working plan's row toggle starts checked.
        assertTrue(toggle.isChecked());
        toggle.performClick();
        // Only the status changes; time and days stay as stored.
        waitFor(() -> "keep".equals(only().status));
        assertEquals("[08:00" + T + "09:00]", only().time.toString());
        assertEquals("[Mon, Wed]", only().day.toString());
        // the list is fetched again after the change
        waitFor(() -> {
            List<String> calls = StubServers.api().calls();
            // Comparing the last positions proves the list was fetched after the update, not only
            // before it.
            return calls.lastIndexOf("api/planlist.json") > calls.lastIndexOf("api/updateplan.json");
        });
        // The reloaded row shows the toggle off, matching the keep status.
        waitFor(() -> list().getChildCount() == 1
                && !((ToggleButton) list().getChildAt(0).findViewById(R.id.togb_listitem)).isChecked());
    }

    @Test
    public void aConfirmedDeleteRemovesThePlanAndCancelKeepsIt() throws Exception {
        StubServers.api().addPlan(A, "08:00" + T + "09:00", "Mon", "keep");
        StubServers.api().addPlan(A, "20:00" + T + "21:00", "Sat", "keep");
        open(2);

        // Delete opens an action sheet; cancel must close it with no request sent.
        list().getChildAt(0).findViewById(R.id.delete_action).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        sheet.findViewById(R.id.actionsheet_cancel).performClick();
        assertFalse(sheet.isShowing());
        // A short wait lets any delete request reach the stub before both counts are checked.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, StubServers.api().plans(A).size());
        assertEquals(2, list().getChildCount());

        list().getChildAt(0).findViewById(R.id.delete_action).performClick();
        sheet = ShadowDialog.getLatestDialog();
        ((ViewGroup) sheet.findViewById(R.id.actionsheet_entries)).getChildAt(0).performClick();
        assertFalse(sheet.isShowing());
        waitFor(() -> StubServers.api().plans(A).size() == 1);
        // The Saturday 20:00 plan is the one left, so row 0 was the plan removed.
        assertEquals("[20:00" + T + "21:00]", only().time.toString());
        waitFor(() -> "[20:00-21:00 周六]".equals(rows().toString()) && "1".equals(text(home, R.id.textv_home_plan_value)));
    }
}
