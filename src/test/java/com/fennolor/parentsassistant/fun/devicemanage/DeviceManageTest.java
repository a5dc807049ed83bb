/*
 * Tests device management against the stub: a finger-like left swipe opens a row's menu, and its
 * items rename a TV or unbind it. swipeAndTap sends touch events through the activity and waits
 * until the menu is fully open before tapping an item, then waits until the row closes. Other
 * checks cover the rename dialog's limits and a failed refresh, which must keep the shown list and
 * the stored selection. A spinner must also close when no server has been found yet.
 */
package com.fennolor.parentsassistant.fun.devicemanage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.fennolor.parentsassistant.R;
import com.fennolor.parentsassistant.TestApp;
import com.frame.H;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.Collections;

import stubs.StubServers;

/** Device management lists the TVs; a left swipe offers rename and unbind. */
@RunWith(RobolectricTestRunner.class)
public class DeviceManageTest extends DeviceTestBase {

    /** Swipes the row left as a finger does (through the window) and taps menu item index once it is open. */
    private void swipeAndTap(int row, int index) throws Exception {
        DeviceManageActivity a = manage.get();
        SwipeMenuListView.SwipeRow r = (SwipeMenuListView.SwipeRow) a.mListView.getChildAt(row);
        int[] at = new int[2];
        r.getLocationInWindow(at);
        // The touch starts 10 px inside the row's right edge, at its vertical middle, in window
        // coordinates.
        float y = at[1] + r.getHeight() / 2f, x = at[0] + r.getWidth() - 10;
        long t = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves of 25 px left every 20 ms, then an up 250 px left of the start at 220 ms.
        for (int i = 1; i <= 10; i++) {
            a.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x - 25 * i, y, 0));
        }
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x - 250, y, 0));
        // the menu the activity's creator made: 重命名 and 删除, 90dp each, slid fully open
        waitFor(() -> r.offset == r.menuView.getWidth());
        TextView item = (TextView) r.menuView.getChildAt(index);
        assertEquals(index == 0 ? "重命名" : "删除", item.getText().toString());
        // The item width is checked as 90 dp converted to pixels by the activity's own dp2px.
        assertEquals(a.dp2px(90), item.getWidth());
        item.performClick();
        // closed again; its 0x01 gave the row's client list its clicks back
        waitFor(() -> r.offset == 0 && a.horizontallistView.isEnabled());
    }

    @Test
    public void renameStoresTheNewName() throws Exception {
        StubServers.api().bind(ME, A);
        openDeviceManage(1);
        swipeAndTap(0, 0);
        Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.editText_alert)).setText("儿童房电视");
        rename.findViewById(R.id.quit_ok).performClick();
        waitFor(() -> names().equals(Collections.singletonList("儿童房电视")));
        assertEquals("儿童房电视", StubServers.api().tv(A).name);
    }

    @Test
    public void theRenameDialogRefusesAnEmptyNameAndCutsALongOne() throws Exception {
        StubServers.api().bind(ME, A);
        openDeviceManage(1);
        swipeAndTap(0, 0);
        Dialog rename = ShadowDialog.getLatestDialog();
        EditText name = (EditText) rename.findViewById(R.id.editText_alert);
        // Twelve characters are typed; only the first ten are kept, and a toast reports the cut.
        name.setText("一二三四五六七八九十十一");// 10 CJK characters at most
        assertEquals("一二三四五六七八九十", name.getText().toString());
        assertEquals("输入的字符个数超出限制！", toast());
        // Whitespace-only counts as empty: a toast appears, the dialog stays open, and after a
        // pause the stub still holds the old name.
        name.setText("   ");
        rename.findViewById(R.id.quit_ok).performClick();
        assertEquals("重命名的设备名称不能为空！", toast());
        assertTrue(rename.isShowing());
        Thread.sleep(300);
        assertEquals("客厅电视", StubServers.api().tv(A).name);
    }

    @Test
    public void aFailedFetchKeepsTheListAndTheSelectedTv() throws Exception {
        StubServers.api().bind(ME, A);
        openDeviceManage(1);
        // Marks A as the selected TV before the failing fetch.
        app.getSharedPreferences("first_pref", Context.MODE_PRIVATE).edit().putString("tv_device_id", A).commit();
        // Takes down the port of the server currently chosen as best, so the refresh request
        // fails.
        StubServers.setPortUp(new java.net.URL(H.getIPManger().getBestIP()).getPort(), false);
        manage.get().onLoadMore();
        waitFor(() -> "网络请求电视端信息过程发生异常！".equals(toast()));
        assertEquals(Collections.singletonList("客厅电视"), names());
        assertEquals(A, pref("tv_device_id"));
        assertEquals("1", pref("device_count"));
        // no server found yet: the spinner does not stay
        TestApp.noBestIP();
        // A fresh screen with no best server must not leave its progress dialog showing.
        Robolectric.buildActivity(DeviceManageActivity.class).setup();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void unbindRemovesTheTvAndClearsItWhenSelected() throws Exception {
        StubServers.api().bind(ME, A);
        StubServers.api().bind(ME, B);
        openDeviceManage(2);
        // A is selected, and row 0 is A, so the unbind below must also clear the selection.
        app.getSharedPreferences("first_pref", Context.MODE_PRIVATE).edit().putString("tv_device_id", A).commit();
        swipeAndTap(0, 1);
        Dialog sheet = ShadowDialog.getLatestDialog();
        View confirm = ((ViewGroup) sheet.findViewById(R.id.actionsheet_entries)).getChildAt(0);
        assertEquals("解除绑定", ((TextView) confirm).getText().toString());
        confirm.performClick();
        waitFor(() -> names().equals(Arrays.asList("卧室电视")));
        // The selected id becomes empty, and the stored count drops to 1.
        assertEquals("", pref("tv_device_id"));
        assertEquals("1", pref("device_count"));
        assertEquals(1, StubServers.api().boundTvs(ME).size());
    }
}
