/*
 * Robolectric tests of the home screen against the stub API and device-state servers. Before each
 * test, TestApp.start sets the phone id, a name is stored in first_pref, and two TVs are bound.
 * open() builds HomeActivity and waits until the device count reads 2, so tests seed their plans
 * before calling it. Helpers read row texts and colours and send taps and drags to views as
 * MotionEvent sequences. The tests cover plan rows and TV switching, highlighting of the running
 * plan, the offline add button, the state toggle and pushed states, the thirty-minute slot, alarm
 * scheduling, the side menu, and row edit and delete.
 */
package com.fennolor.parentsassistant.fun.home;

import static com.fennolor.parentsassistant.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.fennolor.parentsassistant.TestApp;
import com.apps.parentsassistantframe.tools.view.SlidingMenu;
import com.fennolor.parentsassistant.R;
import com.fennolor.parentsassistant.fun.add.AddHomeActivity;
import com.fennolor.parentsassistant.fun.devicemanage.DeviceManageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import stubs.ApiServer;
import stubs.StubServers;

/** Home against the API and device-state stubs. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private static final String ME = "client-home", A = "TV-0001-A", B = "TV-0002-B";
    /**
     * T is the separator the stub stores between a plan's start and end; rows show it as a bare
     * hyphen, so "08:00" + T + "09:00" reads "08:00-09:00". ALL_DAYS lists all seven days, so such
     * a plan applies today whatever the date.
     */
    private static final String T = "\t\t-\t\t", ALL_DAYS = "Mon,Tues,Wed,Thur,Fri,Sat,Sun";

    private Application app;
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        app = TestApp.start(ME);
        // The side menu is later expected to show this stored name.
        app.getSharedPreferences("first_pref", Context.MODE_PRIVATE).edit().putString("personagemessage", "小明").commit();
        StubServers.api().bind(ME, A);
        StubServers.api().bind(ME, B);
    }


    private void open() throws Exception {
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The device count turning "2" means both bound TVs have loaded.
        waitFor(() -> "2".equals(text(R.id.textv_home_device_value)));
    }

    private String text(int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    private ListView list() {
        return (ListView) home.findViewById(R.id.homelistv);
    }

    /**
     * Joins each visible row's time and week texts with one space, giving for example
     * "08:00-09:00" followed by the week text. Only laid-out children are read, so rows scrolled
     * off screen are absent.
     */
    private List<String> rows() {
        List<String> l = new ArrayList<String>();
        ListView v = list();
        for (int i = 0; i < v.getChildCount(); i++) {
            l.add(((TextView) v.getChildAt(i).findViewById(R.id.plane_time)).getText() + " "
                    + ((TextView) v.getChildAt(i).findViewById(R.id.plane_week)).getText());
        }
        return l;
    }

    /**
     * Formats in the JVM's default time zone, the same HH:mm form used for the stub plan times
     * built below.
     */
    private static String hm(long t) {
        return new SimpleDateFormat("HH:mm").format(new Date(t));
    }

    @Test
    public void homeShowsTheSelectedTvsPlansAndSwitchesTv() throws Exception {
        StubServers.api().addPlan(A, "08:00" + T + "09:00", "Mon,Wed", "keep");
        StubServers.api().addPlan(A, "20:00" + T + "21:30", "Sat,Sun", "keep");
        StubServers.api().addPlan(B, "19:00" + T + "20:00", "Fri", "keep");
        // B is stopped on the server, so its toggle is expected unchecked once it is shown.
        StubServers.api().tv(B).status = "stop";
        open();
        // Only the selected TV's plans are listed: A's two, not B's one.
        waitFor(() -> list().getChildCount() == 2);
        assertEquals("客厅电视", text(R.id.textv_home_title));
        assertEquals("2", text(R.id.textv_home_plan_value));
        assertEquals("2", text(R.id.textv_home_device_value));
        assertEquals("[08:00-09:00 周一、周三, 20:00-21:30 周六、周日]", rows().toString());

        // the title opens the TV list; picking the second TV shows its plans
        home.findViewById(R.id.textv_home_title).performClick();
        // The TV list opens as a popup window, found through the application shadow.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        ListView tvs = (ListView) popup.getContentView().findViewById(R.id.public_popup_window_dialog_listView);
        assertEquals("卧室电视", tvs.getAdapter().getItem(1));
        // Position 1 picks the second bound TV.
        tvs.performItemClick(null, 1, 1);
        waitFor(() -> list().getChildCount() == 1 && "1".equals(text(R.id.textv_home_plan_value)));
        assertEquals("卧室电视", text(R.id.textv_home_title));
        assertEquals("[19:00-20:00 周五]", rows().toString());
        // Picking a TV also dismisses the popup.
        assertFalse(popup.isShowing());

        // the control toggle shows each TV's state
        ToggleButton control = (ToggleButton) home.findViewById(R.id.togb_state);
        assertFalse(control.isChecked());
        home.findViewById(R.id.textv_home_title).performClick();
        // The popup is looked up again because a new one is shown for this click.
        tvs = (ListView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.public_popup_window_dialog_listView);
        tvs.performItemClick(null, 0, 0);
        // Switching back to A, which was never stopped, must check the toggle again.
        waitFor(() -> "客厅电视".equals(text(R.id.textv_home_title)) && control.isChecked());
    }

    @Test
    public void aPlanWithoutDaysKeepsTheRestOfTheList() throws Exception {
        // Emptying day after the plan is added gives a plan with no days. Its row must still
        // appear and must not stop the rows after it.
        StubServers.api().addPlan(A, "08:00" + T + "09:00", "Mon", "keep").day = Collections.emptyList();
        StubServers.api().addPlan(A, "20:00" + T + "21:00", "Sun", "keep");
        open();
        waitFor(() -> list().getChildCount() > 0);
        // The empty week text leaves only the trailing space after the time.
        assertEquals("[08:00-09:00 , 20:00-21:00 周日]", rows().toString());
    }

    @Test
    public void onlyTheRunningPlanOfTodayIsHighlighted() throws Exception {
        long now = System.currentTimeMillis();
        // Starts a minute ago and ends an hour ahead, so this plan is running now on every day.
        String running = hm(now - 60000L) + T + hm(now + 3600000L);
        StubServers.api().addPlan(A, running, ALL_DAYS, "working");
        // a temporary plan over the same time, set on another day of this month
        Calendar other = Calendar.getInstance();
        // Moves one day back, or forward on the 1st, so the date stays in this month. The
        // temporary plan with the same times, updated on that other day, must not count as running
        // today.
        other.add(Calendar.DAY_OF_MONTH, other.get(Calendar.DAY_OF_MONTH) == 1 ? 1 : -1);
        StubServers.api().addPlan(A, running, "", "temporary").updateDt =
                new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(other.getTime());
        // Fourteen extra plans three hours ahead give enough rows to scroll the highlighted one
        // out of view.
        for (int i = 0; i < 14; i++) {
            StubServers.api().addPlan(A, hm(now + 3 * 3600000L) + T + hm(now + 3 * 3600000L + 60000L), ALL_DAYS, "working");
        }
        open();
        waitFor(() -> list().getChildCount() > 2);
        int blue = app.getResources().getColor(R.color.bg_blue), black = app.getResources().getColor(R.color.text_black);
        // Of the first three rows only the second is drawn in blue; the row order comes from the
        // screen.
        assertEquals(black, color(0));
        assertEquals(blue, color(1));
        assertEquals(black, color(2));
        // rows scrolled in reuse the views of rows scrolled out: none of them is highlighted
        list().setSelection(15);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The first visible position is past 1, so the highlighted row is no longer on screen.
        assertTrue(list().getFirstVisiblePosition() > 1);
        for (int i = 0; i < list().getChildCount(); i++) {
            assertEquals(black, color(i));
        }
    }

    /**
     * Reads the time text's current colour, the property the highlight changes.
     */
    private int color(int row) {
        return ((TextView) list().getChildAt(row).findViewById(R.id.plane_time)).getCurrentTextColor();
    }

    @Test
    public void offlineTheAddButtonAsksForABoundTv() throws Exception {
        // A null active network makes the device look offline, so the add button finds no bound
        // TV. The toast text is read from the app's custom toast view.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.butt_home_add).performClick();
        assertEquals("你还没有绑定设备，无法添加计划！", ((TextView) ShadowToast.getLatestToast().getView()
                .findViewById(R.id.toasttext)).getText().toString());
    }

    @Test
    public void aTapOnTheTitleBarBesideTheTitleEndsTheFirstUseTips() throws Exception {
        // An empty homefragment value makes the first-use tips show. The test expects the value to
        // become "first" once the tips end.
        app.getSharedPreferences("first_pref", Context.MODE_PRIVATE).edit().putString("homefragment", "").commit();
        open();
        View bar = home.findViewById(R.id.re_home_title);
        // Taps four pixels right of the foot-time button at mid height, inside the title bar but
        // off the button.
        tap(bar, home.findViewById(R.id.butt_home_foot_time).getRight() + 4, bar.getHeight() / 2f);
        waitFor(() -> "first".equals(app.getSharedPreferences("first_pref", Context.MODE_PRIVATE).getString("homefragment", "")));
    }

    @Test
    public void theToggleStoresTheTvState() throws Exception {
        open();
        // Each click flips A's state on the server, first to stop, then back to active; B stays
        // active, so only the selected TV changes.
        home.findViewById(R.id.togb_state).performClick();
        waitFor(() -> "stop".equals(StubServers.api().tv(A).status));
        home.findViewById(R.id.togb_state).performClick();
        waitFor(() -> "active".equals(StubServers.api().tv(A).status));
        assertEquals("active", StubServers.api().tv(B).status);
    }

    @Test
    public void aThirtyMinuteSlotReplacesTheTemporaryPlan() throws Exception {
        // An existing temporary plan at 10:00 that the slot must replace.
        StubServers.api().addPlan(A, "10:00" + T + "11:00", "", "temporary");
        StubServers.api().addPlan(A, "08:00" + T + "09:00", "Mon", "working");
        open();
        waitFor(() -> list().getChildCount() == 2);
        // Taken before the click so the expected slot start is known to the minute.
        long before = System.currentTimeMillis();
        home.findViewById(R.id.re_addtime_one).performClick();
        waitFor(() -> {
            List<ApiServer.Plan> temps = new ArrayList<ApiServer.Plan>();
            for (ApiServer.Plan p : StubServers.api().plans(A)) {
                if ("temporary".equals(p.status)) {
                    temps.add(p);
                }
            }
            // Finished once A still has two plans, exactly one of them temporary, and that one no
            // longer starts at 10:00: the slot replaced it rather than being added.
            return StubServers.api().plans(A).size() == 2 && temps.size() == 1 && !temps.get(0).time.get(0).startsWith("10:00");
        });
        for (ApiServer.Plan p : StubServers.api().plans(A)) {
            if ("temporary".equals(p.status)) {
                // A click at 14:59:59 may be stored as 15:00-15:30, hence the second accepted
                // form.
                String start = hm(before), end = hm(before + 30 * 60000L);
                // the minute may have turned between the click and now
                assertTrue(p.time.get(0), p.time.get(0).equals(start + T + end)
                        || p.time.get(0).equals(hm(before + 60000L) + T + hm(before + 31 * 60000L)));
            }
        }
        // After the slot, the first slot's marker is visible while the second stays invisible.
        assertEquals(View.VISIBLE, home.findViewById(R.id.imageb_addtime_one).getVisibility());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.imageb_addtime_two).getVisibility());
    }

    @Test
    public void theNextAlarmIsThePlanBoundaryAndItsBroadcastReloads() throws Exception {
        long now = System.currentTimeMillis();
        // Rounds now down to the whole minute and adds two hours; 14:37:25 gives 16:37:00. The
        // plan's start is therefore the next boundary, and the next alarm must trigger there.
        long start = now - now % 60000L + 2 * 3600000L;
        StubServers.api().addPlan(A, hm(start) + T + hm(start + 3600000L), ALL_DAYS, "working");
        open();
        waitFor(() -> list().getChildCount() == 1);
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm next = alarms.getNextScheduledAlarm();
        assertEquals(new Date(start), new Date(next.triggerAtTime));

        StubServers.api().addPlan(A, "06:00" + T + "07:00", "Sun", "keep");
        // Sending the alarm's PendingIntent by hand delivers its broadcast. The plan added just
        // before must then appear, which shows that the broadcast reloads from the server.
        next.operation.send();
        waitFor(() -> list().getChildCount() == 2 && "2".equals(text(R.id.textv_home_plan_value)));
    }

    @Test
    public void aPushedStateChangesTheIcon() throws Exception {
        // Connections are counted before opening, so the wait below sees the screen's own
        // connection to the state server.
        int before = StubServers.state().connected();
        open();
        waitFor(() -> StubServers.state().connected() > before);
        View icon = home.findViewById(R.id.isselected);
        // A pushed value of 2 is expected to give the tvon background, and 1 the tvoff one.
        StubServers.state().push(2);
        waitFor(() -> shadowOf(icon.getBackground()).getCreatedFromResId() == R.drawable.tvon);
        StubServers.state().push(1);
        waitFor(() -> shadowOf(icon.getBackground()).getCreatedFromResId() == R.drawable.tvoff);
    }

    @Test
    public void theSideMenuOpensFromTheEdgeAndARowStartsItsScreen() throws Exception {
        open();
        View content = home.findViewById(R.id.rela_home);
        SlidingMenu menu = home.getSlidingMenu();
        // A drag from x=5 to x=200 starts at the left edge, which opens the menu. quit_ok turning
        // false is taken as the menu being open.
        drag(menu, 5, 200, 100);
        waitFor(() -> !home.quit_ok);
        // The content's parent is translated right while the menu is open.
        assertTrue(((View) content.getParent()).getTranslationX() > 0);
        // opening puts a fresh LeftMenuFragment on top
        View side = home.getSupportFragmentManager().findFragmentById(R.id.right_menu).getView();
        assertEquals(1, ((ViewGroup) home.findViewById(R.id.right_menu)).getChildCount());
        assertEquals("小明", ((TextView) side.findViewById(R.id.portrait_textview_home)).getText().toString());
        assertEquals("2", ((TextView) side.findViewById(R.id.text_devicecount)).getText().toString());
        // the menu is as wide as the part that opens
        int offset = app.getResources().getDimensionPixelSize(R.dimen.slidingmenu_offset);
        // The menu's width is the sliding menu's width minus the slidingmenu_offset dimension.
        assertEquals(menu.getWidth() - offset, ((View) side.getParent()).getWidth());

        // a tap on the content that still shows closes the menu
        tap(menu, menu.getWidth() - 10, 100);
        waitFor(() -> home.quit_ok);
        assertEquals(0f, ((View) content.getParent()).getTranslationX(), 0f);

        // The foot-time button also opens the menu. The single child of right_menu checks that
        // reopening replaces the fragment rather than stacking another.
        home.findViewById(R.id.butt_home_foot_time).performClick();
        waitFor(() -> !home.quit_ok);
        assertEquals(1, ((ViewGroup) home.findViewById(R.id.right_menu)).getChildCount());
        home.getSupportFragmentManager().findFragmentById(R.id.right_menu).getView().findViewById(R.id.re_devicemanage).performClick();
        assertEquals(DeviceManageActivity.class.getName(),
                shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTapEditsARowAndASwipeShowsItsDeleteWhichTheSheetConfirms() throws Exception {
        StubServers.api().addPlan(A, "08:00" + T + "09:00", "Mon", "keep");
        // the TV chosen before a restart
        app.getSharedPreferences("first_pref", Context.MODE_PRIVATE).edit().putString("tv_device_id", A).commit();
        open();
        waitFor(() -> list().getChildCount() == 1);
        ListView v = list();
        ScrollLinerLayout row = (ScrollLinerLayout) v.getChildAt(0);
        float y = row.getTop() + row.getHeight() / 2f;
        // x=40 is on the row's left side, away from the delete action, so the tap opens the
        // editor.
        tap(v, 40, y);
        waitFor(() -> shadowOf(home).peekNextStartedActivity() != null);
        assertEquals(AddHomeActivity.class.getName(), shadowOf(home).peekNextStartedActivity().getComponent().getClassName());
        assertEquals(A, shadowOf(home).peekNextStartedActivity().getStringExtra("tv_device_id"));
        // getNextStartedActivity consumes the intent that the peeks above only read.
        assertEquals(StubServers.api().plans(A).get(0).id, shadowOf(home).getNextStartedActivity().getStringExtra("plan_id"));

        // swiping left opens the row as wide as its delete, swiping right closes it again
        drag(v, v.getWidth() - 20, 60, y);
        waitFor(() -> row.getScrollX() == row.findViewById(R.id.delete_action).getWidth());
        drag(v, 60, v.getWidth() - 20, y);
        waitFor(() -> row.getScrollX() == 0);
        drag(v, v.getWidth() - 20, 60, y);
        waitFor(() -> row.getScrollX() > 0);
        // A tap near the right edge lands on the revealed delete action and opens the action
        // sheet.
        tap(v, v.getWidth() - 20, y);
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.actionsheet_entries) != null);
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        // The sheet's window spans the full width.
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, sheet.getWindow().getAttributes().width);
        ((ViewGroup) sheet.findViewById(R.id.actionsheet_entries)).getChildAt(0).performClick();
        assertEquals(0, row.getScrollX());
        assertFalse(sheet.isShowing());
        waitFor(() -> StubServers.api().plans(A).isEmpty() && list().getChildCount() == 0);
    }

    /**
     * Ten moves 30 ms apart, then the up event at 330 ms. For 60 to 460, each move advances 40 px
     * at height y.
     */
    private static void drag(View v, float fromX, float toX, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
        for (int i = 1; i <= 10; i++) {
            v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 30, MotionEvent.ACTION_MOVE, fromX + (toX - fromX) * i / 10, y, 0));
        }
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 330, MotionEvent.ACTION_UP, toX, y, 0));
    }

    /**
     * Down and up 50 ms apart at the same point, well within the long-press timeout, so the event
     * counts as a tap.
     */
    private static void tap(View v, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
