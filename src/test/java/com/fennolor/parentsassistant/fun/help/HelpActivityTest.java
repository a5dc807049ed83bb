/*
 * A Robolectric test that seeds the stub API with one FAQ entry and opens the help screen. It
 * checks that each list row shows the question in text1 and the answer in text2, in the server's
 * order.
 */
package com.fennolor.parentsassistant.fun.help;

import static com.fennolor.parentsassistant.fun.setting.SettingActivityTest.detectServer;
import static com.fennolor.parentsassistant.fun.setting.SettingActivityTest.waitFor;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fennolor.parentsassistant.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import stubs.StubServers;

/** The FAQ lists the server's questions and answers. */
@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    @Test
    public void theFaqListsTheServersEntries() throws Exception {
        StubServers.reset();
        // Each entry is a two-element array with the question first and the answer second,
        // matching indices 0 and 1 read below.
        StubServers.api().faq().add(new String[]{"能绑定几台电视？", "不限数量。"});
        detectServer();

        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        ListView list = (ListView) help.findViewById(R.id.listView);
        List<String[]> faq = StubServers.api().faq();
        // The FAQ arrives asynchronously, so the test waits until the adapter holds as many rows
        // as the stub list.
        waitFor(() -> list.getAdapter().getCount() == faq.size());
        // Measuring and laying out at 480x4000 gives every row room to get a child view;
        // getChildAt only returns views that have been laid out.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        for (int i = 0; i < faq.size(); i++) {
            TextView question = (TextView) list.getChildAt(i).findViewById(android.R.id.text1);
            TextView answer = (TextView) list.getChildAt(i).findViewById(android.R.id.text2);
            assertEquals(faq.get(i)[0], question.getText().toString());
            assertEquals(faq.get(i)[1], answer.getText().toString());
        }
    }
}
