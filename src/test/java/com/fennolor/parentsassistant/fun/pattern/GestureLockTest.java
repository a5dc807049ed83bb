/*
 * Runs the gesture-lock screens inside Robolectric, feeding LockPatternView real touch sequences
 * and following each screen change through the intents the shadow application records. draw turns
 * cell indices (0..8, row by row) into a down/move/up gesture at cell centres, cells turns the
 * same indices into the Cell list LockPatternUtils checks and saves, and awaitStarted pumps the
 * main looper until a given activity is launched. State is shared through the "first_pref"
 * preferences ("isGuide", "isfiturelock") and the saved pattern in App's LockPatternUtils.
 * toBackgroundAndBack makes the process report as cached during pause/stop and as foreground on
 * the way back, which is what makes a returning screen ask for the pattern.
 */
package com.fennolor.parentsassistant.fun.pattern;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.apps.parentsassistantframe.R;
import com.fennolor.parentsassistant.common.application.App;
import com.fennolor.parentsassistant.fun.feedback.FeedBackActivity;
import com.fennolor.parentsassistant.fun.guide.GuideMainActivity;
import com.fennolor.parentsassistant.fun.help.HelpActivity;
import com.fennolor.parentsassistant.fun.home.HomeActivity;
import com.fennolor.parentsassistant.fun.welcome.WelcomeMainActivity;
import com.way.view.LockPatternView;
import com.way.view.LockPatternView.Cell;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.StubServers;

/**
 * The first-run guide, creating the gesture pattern, unlocking with it on start and when a screen
 * comes back from the background, and the lock switched off. The pattern view is driven with real MotionEvents.
 */
@RunWith(RobolectricTestRunner.class)
public class GestureLockTest {

    /** An L: top-left down the left column, then along the bottom row. */
    private static final int[] PATTERN = {0, 3, 6, 7};

    /**
     * Runs once before any test of the class, so every test talks to the same stub servers.
     */
    @BeforeClass
    public static void servers() {
        StubServers.start();
    }

    @Test
    public void firstRunGoesThroughGuideAndCreateToHome() throws Exception {
        // With no "isGuide" preference yet, the welcome screen is expected to launch the guide;
        // the launch can come after background work, so the intent is polled for rather than read
        // once.
        Robolectric.buildActivity(WelcomeMainActivity.class).setup();
        Intent guideIntent = awaitStarted(GuideMainActivity.class);

        GuideMainActivity guide = Robolectric.buildActivity(GuideMainActivity.class, guideIntent).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(com.fennolor.parentsassistant.R.id.viewpager);
        LinearLayout tags = (LinearLayout) guide.findViewById(com.fennolor.parentsassistant.R.id.guide_tags);
        // Three guide pages with one indicator view each; the first indicator starts fully opaque
        // and the others dimmed.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(3, tags.getChildCount());
        assertEquals(1f, tags.getChildAt(0).getAlpha(), 0f);
        // Jumps to the last page without smooth scrolling, and the idle lets the page-change
        // listener update the indicators.
        pager.setCurrentItem(2, false);
        idle();
        assertEquals(1f, tags.getChildAt(2).getAlpha(), 0f);
        assertTrue(tags.getChildAt(0).getAlpha() < 1f);
        // The preference is written only when the guide is finished, not when it is opened.
        assertFalse(prefs().contains("isGuide"));
        // The view that ends the guide is found by its click listener, not by child index, because
        // ViewPager's child order need not match page order.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).hasOnClickListeners()) {
                pager.getChildAt(i).performClick();
            }
        }
        // The default is true, so this passes only if false was actually written.
        assertFalse(prefs().getBoolean("isGuide", true));

        Activity gestureGuide = Robolectric.buildActivity(GuideGesturePasswordActivity.class,
                awaitStarted(GuideGesturePasswordActivity.class)).setup().get();
        // The guide's button is what leads on to the create screen.
        gestureGuide.findViewById(R.id.gesturepwd_guide_btn).performClick();

        Activity create = Robolectric.buildActivity(CreateGesturePasswordActivity.class,
                awaitStarted(CreateGesturePasswordActivity.class)).setup().get();
        LockPatternView view = (LockPatternView) create.findViewById(R.id.gesturepwd_create_lockview);
        TextView header = (TextView) create.findViewById(R.id.gesturepwd_create_text);
        View right = create.findViewById(R.id.right_btn);
        assertEquals(text(R.string.lockpattern_recording_intro_header), header.getText().toString());
        // First drawing of PATTERN; it has four cells, enough to be accepted.
        draw(view, PATTERN);
        assertEquals(text(R.string.lockpattern_pattern_entered_header), header.getText().toString());
        assertTrue(create.findViewById(R.id.gesturepwd_setting_preview_3).getBackground() != null);
        // The first click on the right button keeps the drawn pattern and moves to the confirm
        // step.
        right.performClick();
        assertEquals(text(R.string.lockpattern_need_to_confirm), header.getText().toString());
        draw(view, PATTERN);
        assertEquals(text(R.string.lockpattern_pattern_confirmed_header), header.getText().toString());
        // The second click, after a matching confirm, saves the pattern and opens home.
        right.performClick();

        awaitStarted(HomeActivity.class);
        assertTrue(create.isFinishing());
        // checkPattern compares the whole sequence: PATTERN matches, while its first three cells
        // (0, 3, 6) alone do not.
        assertTrue(App.getInstance().getLockPatternUtils().checkPattern(cells(PATTERN)));
        assertFalse(App.getInstance().getLockPatternUtils().checkPattern(cells(0, 3, 6)));
    }

    @Test
    public void createRefusesShortPatternAndMismatchAndResetStartsAgain() {
        Activity create = Robolectric.buildActivity(CreateGesturePasswordActivity.class).setup().get();
        LockPatternView view = (LockPatternView) create.findViewById(R.id.gesturepwd_create_lockview);
        TextView header = (TextView) create.findViewById(R.id.gesturepwd_create_text);
        View right = create.findViewById(R.id.right_btn);

        // Three cells are refused as too short, and the right button stays disabled so a short
        // pattern cannot be kept.
        draw(view, 0, 1, 2);
        assertEquals(text(R.string.lockpattern_recording_incorrect_too_short), header.getText().toString());
        assertFalse(right.isEnabled());

        // 0 -> 2 passes over 1 and 2 -> 8 over 5, which join the pattern: five cells
        draw(view, 0, 2, 8);
        assertEquals(text(R.string.lockpattern_pattern_entered_header), header.getText().toString());
        // The kept pattern is now 0, 1, 2, 5, 8.
        right.performClick();
        // Drawing 0, 1, 2, 5 against the kept 0, 1, 2, 5, 8 is a mismatch, which leaves the right
        // button disabled.
        draw(view, 0, 1, 2, 5);
        assertEquals(text(R.string.lockpattern_need_to_unlock_wrong), header.getText().toString());
        assertFalse(right.isEnabled());

        // Reset drops the kept pattern and goes back to the intro, so the next drawing starts a
        // new pattern.
        create.findViewById(R.id.reset_btn).performClick();
        assertEquals(text(R.string.lockpattern_recording_intro_header), header.getText().toString());
        draw(view, PATTERN);
        right.performClick();
        draw(view, PATTERN);
        assertEquals(text(R.string.lockpattern_pattern_confirmed_header), header.getText().toString());
        // The pattern is confirmed but the right button is not clicked again, so nothing is saved;
        // saving happens only on that final click.
        assertFalse(App.getInstance().getLockPatternUtils().savedPatternExists());
    }

    @Test
    public void laterStartAsksForThePatternAndWrongOneStays() throws Exception {
        // Marks the guide as done and saves a pattern, so the welcome screen should skip the guide
        // and go to unlock.
        prefs().edit().putBoolean("isGuide", false).commit();
        App.getInstance().getLockPatternUtils().saveLockPattern(cells(PATTERN));

        Robolectric.buildActivity(WelcomeMainActivity.class).setup();
        Intent unlockIntent = awaitStarted(UnlockGesturePasswordActivity.class);
        // The "activity" extra is "1" when unlock is reached from app start; the background-return
        // test below sees "2".
        assertEquals("1", unlockIntent.getStringExtra("activity"));
        Activity unlock = Robolectric.buildActivity(UnlockGesturePasswordActivity.class, unlockIntent).setup().get();
        LockPatternView view = (LockPatternView) unlock.findViewById(R.id.gesturepwd_unlock_lockview);
        View failTip = unlock.findViewById(R.id.gesturepwd_unlock_failtip);
        assertEquals(View.INVISIBLE, failTip.getVisibility());

        // A wrong pattern shows the fail tip and keeps the screen open without starting anything.
        draw(view, 0, 1, 2, 5);
        assertEquals(View.VISIBLE, failTip.getVisibility());
        assertFalse(unlock.isFinishing());
        assertTrue(shadowOf(application()).getNextStartedActivity() == null);

        // The right pattern finishes unlock and then opens home.
        draw(view, PATTERN);
        assertTrue(unlock.isFinishing());
        awaitStarted(HomeActivity.class);
    }

    @Test
    public void forgotClearsThePatternAndLeadsToCreate() throws Exception {
        App.getInstance().getLockPatternUtils().saveLockPattern(cells(PATTERN));
        Activity unlock = Robolectric.buildActivity(UnlockGesturePasswordActivity.class,
                new Intent().putExtra("activity", "2")).setup().get();
        // "Forget" clears the saved pattern and sends the user to create a new one.
        unlock.findViewById(R.id.gesturepwd_unlock_forget).performClick();
        assertFalse(App.getInstance().getLockPatternUtils().savedPatternExists());
        awaitStarted(CreateGesturePasswordActivity.class);

        // with no saved pattern the unlock screen goes straight on to create
        unlock = Robolectric.buildActivity(UnlockGesturePasswordActivity.class,
                new Intent().putExtra("activity", "1")).setup().get();
        // Unlock finishes as soon as it is set up when no pattern is saved.
        assertTrue(unlock.isFinishing());
        awaitStarted(CreateGesturePasswordActivity.class);
    }

    @Test
    public void screenBackFromBackgroundAsksForThePatternOnlyWhileTheLockIsOn() throws Exception {
        App.getInstance().getLockPatternUtils().saveLockPattern(cells(PATTERN));
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();
        // Home may start activities after setup; clearing them lets later checks see only what the
        // background return starts.
        idle();
        shadowOf(application()).clearNextStartedActivities();

        toBackgroundAndBack(home);
        Intent unlockIntent = awaitStarted(UnlockGesturePasswordActivity.class);
        // "2" marks an unlock asked for by a screen coming back from the background.
        assertEquals("2", unlockIntent.getStringExtra("activity"));
        Activity unlock = Robolectric.buildActivity(UnlockGesturePasswordActivity.class, unlockIntent).setup().get();
        draw((LockPatternView) unlock.findViewById(R.id.gesturepwd_unlock_lockview), PATTERN);
        assertTrue(unlock.isFinishing());
        // Unlocking after a background return only finishes the unlock screen; nothing new is
        // started because the calling screen is still underneath.
        assertTrue(shadowOf(application()).getNextStartedActivity() == null);
        // A pause and resume without the process going to the background asks for nothing.
        home.pause().resume();
        idle();
        assertTrue(shadowOf(application()).getNextStartedActivity() == null);

        // the side menu's switch turns the lock off: coming back asks for nothing
        ToggleButton lock = (ToggleButton) home.get().findViewById(
                com.fennolor.parentsassistant.R.id.mTogBtnSetting);
        // With "isfiturelock" not yet written the switch starts checked, so the lock is on by
        // default.
        assertTrue(lock.isChecked());
        lock.performClick();
        // The default is true, so this passes only if the click wrote false.
        assertFalse(prefs().getBoolean("isfiturelock", true));
        toBackgroundAndBack(home);
        assertTrue(shadowOf(application()).getNextStartedActivity() == null);
        // Help and feedback screens, with the lock off, also come back without asking for the
        // pattern.
        toBackgroundAndBack(Robolectric.buildActivity(HelpActivity.class).setup());
        toBackgroundAndBack(Robolectric.buildActivity(FeedBackActivity.class).setup());
        assertTrue(shadowOf(application()).getNextStartedActivity() == null);
        // These static flags are not reset along with the activities; putting them back to true
        // keeps later tests from inheriting this test's state.
        HomeActivity.isActive = HelpActivity.isActive = FeedBackActivity.isActive = true;
    }

    /**
     * Fakes a round trip through the background for one activity controller.
     */
    private static void toBackgroundAndBack(ActivityController<?> controller) {
        ActivityManager am = (ActivityManager) application().getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
                application().getPackageName(), 1, new String[] {application().getPackageName()});
        // While pause and stop run, the app's only process reports as cached, so the stopping
        // screen sees the app as no longer in front.
        info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf(am).setProcesses(Arrays.asList(info));
        controller.pause().stop();
        // The importance is changed on this same record before the restart, so the returning
        // screen sees the app in front again.
        info.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        // Follows the platform's order for a stopped activity that returns: restart, start,
        // resume.
        controller.restart().start().resume();
        idle();
    }

    /** Draws the cells (0..8, row by row) with one finger: down on the first, moves over the rest, up. */
    private static void draw(LockPatternView view, int... cells) {
        // Layout has to run before the view has a size to aim at.
        idle();
        assertTrue("laid out", view.getWidth() > 0);
        // Each cell takes a third of the content area; for a 300-pixel width with no padding w is
        // 100, and cell 7 (column 7 % 3 = 1, row 7 / 3 = 2) is hit at x 150, y 250.
        float w = (view.getWidth() - view.getPaddingLeft() - view.getPaddingRight()) / 3f;
        float h = (view.getHeight() - view.getPaddingTop() - view.getPaddingBottom()) / 3f;
        // Every event of one gesture carries the same down time.
        long down = SystemClock.uptimeMillis();
        float x = 0, y = 0;
        for (int i = 0; i < cells.length; i++) {
            x = view.getPaddingLeft() + (cells[i] % 3 + 0.5f) * w;
            y = view.getPaddingTop() + (cells[i] / 3 + 0.5f) * h;
            touch(view, down, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y);
        }
        // The finger lifts where the last cell was touched, which ends the pattern.
        touch(view, down, MotionEvent.ACTION_UP, x, y);
    }

    private static void touch(View view, long down, int action, float x, float y) {
        // Metastate is 0; the event goes back to the pool after dispatch because the view does not
        // keep it.
        MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    private static List<Cell> cells(int... cells) {
        List<Cell> list = new ArrayList<Cell>();
        for (int c : cells) {
            // Uses the same numbering as draw: c / 3 is the row and c % 3 the column, so 7 becomes
            // (2, 1).
            list.add(Cell.of(c / 3, c % 3));
        }
        return list;
    }

    /** Runs the main looper until an activity of the class is started (the start probes the stub servers). */
    private static Intent awaitStarted(Class<?> cls) throws InterruptedException {
        // Gives up after 20 seconds of polling.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            idle();
            Intent intent;
            // Every pending start is taken off the queue; starts of other classes are dropped, so
            // a later call cannot find them.
            while ((intent = shadowOf(application()).getNextStartedActivity()) != null) {
                if (cls.getName().equals(intent.getComponent().getClassName())) {
                    return intent;
                }
            }
            // Lets background threads, such as those calling the stub servers, make progress
            // before the next idle.
            Thread.sleep(50);
        }
        fail(cls.getSimpleName() + " not started");
        // fail throws, so this return only satisfies Java's rule that the method returns a value.
        return null;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Application application() {
        return RuntimeEnvironment.getApplication();
    }

    private static SharedPreferences prefs() {
        // The same preference file the app reads "isGuide" and "isfiturelock" from.
        return application().getSharedPreferences("first_pref", Context.MODE_PRIVATE);
    }

    private static String text(int id) {
        return application().getString(id);
    }
}
