/*
 * Exercises the compose screen: opening it from the list's write button, validation, the character
 * counter, and a send whose RESULT_OK makes the list reload. It also covers the 140-character cap
 * and a send that fails while the stub server is down and then succeeds. Sending is triggered
 * through the toolbar's action item, and outcomes are awaited with waitFor.
 */
package com.app.pineapple.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.view.menu.ActionMenuItemView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.app.pineapple.AppTestBase;
import com.app.pineapple.R;
import com.app.pineapple.view.fragment.NewFragment;
import com.app.stub.StubServer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

public class SendBoluoActivityTest extends AppTestBase {

    /**
     * Taps the action item that find locates inside the toolbar; that item is the send control.
     */
    private static void send(Activity activity) {
        find(activity.findViewById(R.id.tool_bar), ActionMenuItemView.class).performClick();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void aPostWrittenFromTheListShowsInItAfterResultOk() throws Exception {
        post(otherUser("alice"), "older", LAT, LNG, false);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        Fragment newFragment = main.get().getSupportFragmentManager().getFragments().get(0);
        ListView list = (ListView) newFragment.getView().findViewById(R.id.list_view);
        // Waits for the seeded post first, so the later count of 2 can only come from the new one.
        waitFor(() -> rows(list).size() == 1);

        newFragment.getView().findViewById(R.id.write).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(SendBoluoActivity.class.getName(), intent.getComponent().getClassName());
        // Only paused, so resume() below is a valid next lifecycle step once the result is
        // delivered.
        main.pause();
        SendBoluoActivity write = Robolectric.buildActivity(SendBoluoActivity.class, intent).setup().get();

        // Content of blanks only is refused.
        EditText content = (EditText) write.findViewById(R.id.message_content);
        content.append("   ");
        send(write);
        assertEquals(write.getString(R.string.content_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(write.isFinishing());

        ((EditText) write.findViewById(R.id.message_title)).setText("标题");
        content.getText().clear();
        content.append("新的菠萝");
        // The counter shows the content's length over the 140 limit: four characters give 4/140.
        assertEquals("4/140", text(write, R.id.last_count));
        ((CheckBox) write.findViewById(R.id.push_first)).setChecked(true);
        send(write);
        waitFor(write::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(write).getResultCode());

        // Delivers the compose screen's result to the main screen for the same intent, as the
        // system would when it finishes; the list then reloads with the new post first.
        shadowOf(main.get()).receiveResult(intent, Activity.RESULT_OK, null);
        main.resume();
        waitFor(() -> rows(list).size() == 2);
        assertEquals(Arrays.asList("新的菠萝", "older"), rows(list));
        // Sent with its title and pushed to the recommend list.
        assertEquals("标题", api("getList", "type", "2").getJSONArray("info")
                .getJSONObject(0).getString("title"));
    }

    @Test
    public void contentIsCappedAt140AndAFailedSendCanBeRetried() throws Exception {
        SendBoluoActivity write = Robolectric.buildActivity(SendBoluoActivity.class).setup().get();
        EditText content = (EditText) write.findViewById(R.id.message_content);
        StringBuilder text = new StringBuilder();
        // Builds 150 digits, 0123456789 fifteen times, ten more than the cap, so the field must
        // drop the last ten.
        for (int i = 0; i < 150; i++) {
            text.append(i % 10);
        }
        content.append(text);
        assertEquals(text.substring(0, 140), content.getText().toString());
        assertEquals("140/140", text(write, R.id.last_count));

        // With the stub server stopped the send fails with handle_failed, and the screen stays
        // open with its text.
        server.stop();
        send(write);
        waitFor(() -> write.getString(R.string.handle_failed).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(write.isFinishing());

        // A new stub server on the same port; the unchanged screen sends again and now finishes
        // with RESULT_OK.
        server = StubServer.start(8081);
        send(write);
        waitFor(write::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(write).getResultCode());
    }
}
