/*
 * Drives the classroom chat end to end under Robolectric, signed in as STU1. Each test opens a
 * fresh dashboard, feeds textChat signals through the session's receiveSignal, taps views, and
 * then checks four things: the chat list rows, the conversation bubbles, the signals sent back
 * through the session and the JSON handed to the socket page. All helpers share the activity field
 * d. They call idle() after each step because view updates are posted to the main looper rather
 * than applied at once. A conversation is reached through openChat, which first brings up the list
 * if another screen is in front.
 */
package com.torvotro.dc;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.opentok.android.Connection;
import com.opentok.android.Stream;
import com.torvotro.dc.activity.DashboardActivity;
import com.torvotro.dc.chat.ChatAutoCompleteEditText;
import com.torvotro.dc.chat.ChatHelper;
import com.torvotro.dc.fragment.ChatFragment;
import com.torvotro.dc.fragment.ChatListFragment;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;
import static org.robolectric.util.ReflectionHelpers.callInstanceMethod;

/**
 * Chat in the classroom, as Ann (STU1) in C1: the teacher (TCH1) and Ben (STU2) are in the class.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

    /**
     * The dashboard opened in open(); every helper reads its views, session and socket bridge from
     * this one field.
     */
    private DashboardActivity d;

    /**
     * A fresh process: no fragments cached from an earlier test's activity, no drafts.
     */
    @Before
    public void open() throws Exception {
        // Clearing saved drafts first keeps text typed in one test out of the next test's message
        // box, which conversationClearsUnreadKeepsDraftAndGoesBack depends on.
        ChatHelper.removeMessageBackUp();
        d = Classroom.openClassroom("ann", "ann-pass");
        // The WebView under Robolectric loads no page, so the finished-load callback is fired by
        // hand; page messages checked later through getSentToPage are the ones the activity sends
        // after this point.
        shadowOf(d.socketBridge).getWebViewClient().onPageFinished(d.socketBridge, "");
        idle();
    }

    private static void idle() {
        // Runs the main-looper tasks that are due now without moving the clock; posted UI changes
        // show up only after this.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds a textChat payload with publish true and sentOn fixed at 1. The arguments are put in
     * unescaped, so they must hold no quote or backslash characters or the JSON will not parse.
     */
    private static String msg(String from, String to, String text, String tag) {
        return "{\"publish\":true,\"sentOn\":1,\"recipient\":\"" + to + "\",\"taggedTo\":\"" + tag
                + "\",\"sender\":{\"id\":\"" + from + "\"},\"text\":\"" + text + "\"}";
    }

    private void receive(String json) {
        // The null third argument gives the signal no sender connection.
        d.mSession.receiveSignal("textChat", json, null);
        idle();
    }

    /**
     * Row of the chat list: 1 everyone, 3 the teacher, 4 Ben.
     */
    private View row(int position) {
        // getChildAt counts only attached rows, so these fixed positions hold only while every row
        // of the list is laid out.
        return ((RecyclerView) d.findViewById(R.id.recycler_chat_list)).getChildAt(position);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Opens a conversation from the chat list, as a tap does.
     */
    private ChatAutoCompleteEditText openChat(int position) {
        // The chat button toggles the list, so it is clicked only when the list is not already in
        // front; a second click would close it instead.
        if (!(d.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof ChatListFragment))
            d.findViewById(R.id.btn_chat).performClick();
        idle();
        row(position).performClick();
        idle();
        // The message box of the conversation just opened, which tests type into and read drafts
        // from.
        return d.findViewById(R.id.edt_message);
    }

    private TextView lastBubble() {
        RecyclerView list = d.findViewById(R.id.recycler_chat);
        // The last attached child is the newest bubble only while the list is scrolled to its end.
        return list.getChildAt(list.getChildCount() - 1).findViewById(R.id.txt_message);
    }

    private boolean badge() {
        return d.findViewById(R.id.img_chat_badge).getVisibility() == View.VISIBLE;
    }

    private boolean banner() {
        // Scans each banner for a "New message" alert; children without a txt_alert view are
        // skipped rather than failing.
        ViewGroup layout = d.notificationLayout;
        for (int i = 0; i < layout.getChildCount(); i++) {
            View alert = layout.getChildAt(i).findViewById(R.id.txt_alert);
            if (alert != null && text(layout.getChildAt(i), R.id.txt_alert).equals("New message"))
                return true;
        }
        return false;
    }

    private JSONObject lastSignal() throws Exception {
        List<String[]> sent = d.mSession.getSentSignals();
        // Each sent signal is an array whose element 0 is the type, 1 the JSON payload and 2 the
        // target connection; a non-textChat last signal fails the test here.
        assertEquals("textChat", sent.get(sent.size() - 1)[0]);
        return new JSONObject(sent.get(sent.size() - 1)[1]);
    }

    private JSONObject lastToPage(String handler) throws Exception {
        // The loop keeps overwriting found, so the last message sent to that handler wins; null
        // means none was sent.
        JSONObject found = null;
        for (String[] message : d.socketBridge.getSentToPage())
            if (handler.equals(message[0]))
                found = new JSONObject(message[1]);
        return found;
    }

    private void send(ChatAutoCompleteEditText edit, String text) {
        // setText replaces the whole box, so a mention picked before this call is overwritten,
        // which taggingRules uses to send an untagged message.
        edit.setText(text);
        d.findViewById(R.id.btn_send).performClick();
        idle();
    }

    private List<String> suggestions(ChatAutoCompleteEditText edit, String typed) throws Exception {
        edit.setText("");
        // Appending after clearing leaves the cursor after the typed characters, as real typing
        // would.
        edit.append(typed);
        // the suggestions are filtered on a thread of their own, then shown on the main one
        for (Looper looper : ShadowLooper.getAllLoopers())
            if (looper.getThread().isAlive())
                shadowOf(looper).idle();
        // Runs the main looper last so the filtered results reach the popup.
        idle();
        List<String> names = new ArrayList<>();
        // The popup state is checked on every pass, so a hidden popup yields an empty list, which
        // is how "no suggestions" is asserted.
        for (int i = 0; edit.isPopupShowing() && i < edit.getAdapter().getCount(); i++)
            names.add(((TextView) edit.getAdapter().getView(i, null, edit.getRootView().findViewById(R.id.frame_container))).getText().toString());
        return names;
    }

    private static boolean bold(TextView view, String part) {
        // The cast assumes the bubble's text was set as a Spanned; plain text would throw
        // ClassCastException.
        Spanned text = (Spanned) view.getText();
        for (StyleSpan span : text.getSpans(0, text.length(), StyleSpan.class))
            if (span.getStyle() == Typeface.BOLD && text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString().equals(part))
                return true;
        return false;
    }

    @Test
    public void chatListShowsHistoryAndUnreadAndRefreshes() throws Exception {
        // The class data already holds an unread message from the teacher, so the badge shows as
        // soon as the classroom opens.
        assertTrue(badge());
        d.findViewById(R.id.btn_chat).performClick();
        idle();
        assertEquals("Everyone", text(row(1), R.id.txt_user_id));
        assertEquals("Welcome to class", text(row(1), R.id.txt_msg));
        // A GONE count layout is how the list shows no unread messages for a conversation.
        assertEquals(View.GONE, row(1).findViewById(R.id.layout_count).getVisibility());
        assertEquals("Tina cole", text(row(3), R.id.txt_user_id));
        assertEquals("Hello Ann", text(row(3), R.id.txt_msg));
        assertEquals("1", text(row(3), R.id.txt_count));
        assertEquals("Ben ray", text(row(4), R.id.txt_user_id));

        // A private message from STU2 updates row 4's preview and sets its count to 1 while the
        // list is in front.
        receive(msg("STU2", "STU1", "Are you there?", ""));
        assertEquals("Are you there?", text(row(4), R.id.txt_msg));
        assertEquals("1", text(row(4), R.id.txt_count));

        row(3).performClick();
        idle();
        ChatFragment chat = (ChatFragment) d.getSupportFragmentManager().findFragmentById(R.id.frame_container);
        // The opened fragment's type holds the conversation's user id.
        assertEquals("TCH1", chat.type);
        assertEquals("Hello Ann", lastBubble().getText().toString());
    }

    @Test
    public void conversationClearsUnreadKeepsDraftAndGoesBack() throws Exception {
        // Opening the teacher's conversation clears its unread state: the badge hides and a
        // chat:notification with count 0 for TCH1 goes to the page.
        ChatAutoCompleteEditText edit = openChat(3);
        assertEquals("Tina Cole", text(d.findViewById(R.id.frame_container), R.id.txt_title));
        assertFalse(badge());
        JSONObject reset = lastToPage("chat:notification").getJSONObject("chatData");
        assertEquals("TCH1", reset.getString("receiverId"));
        assertEquals(0, reset.getInt("notificationCount"));

        // Drafts are kept per conversation: STU2's box opens empty, and the teacher's box gets the
        // unsent text back after leaving and reopening.
        edit.setText("see you");
        d.findViewById(R.id.btn_back).performClick();
        idle();
        assertTrue(d.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof ChatListFragment);
        assertEquals(View.GONE, row(3).findViewById(R.id.layout_count).getVisibility());
        assertEquals("", openChat(4).getText().toString());
        // Back from a conversation returns to the list, so openChat finds the list in front and
        // does not click the chat button.
        d.onBackPressed();
        idle();
        assertEquals("see you", openChat(3).getText().toString());
    }

    @Test
    public void sendsToEveryone() throws Exception {
        send(openChat(1), "Hi all");
        assertEquals("Hi all", lastBubble().getText().toString());
        // The box is emptied once the message is sent.
        assertEquals("", ((TextView) d.findViewById(R.id.edt_message)).getText().toString());
        JSONObject signal = lastSignal();
        assertEquals("EVERYONE", signal.getString("recipient"));
        assertEquals("STU1", signal.getJSONObject("sender").getString("id"));
        assertEquals("", signal.getString("taggedTo"));
        // This is the only signal sent in this test; its null connection sends it to the whole
        // session rather than to one connection.
        assertNull(d.mSession.getSentSignals().get(0)[2]);
        JSONObject stored = lastToPage("chat:public").getJSONObject("chatData");
        assertEquals("Hi all", stored.getString("text"));
        assertEquals("EVERYONE", stored.getString("recipient"));
    }

    @Test
    public void sendsToOnePerson() throws Exception {
        // Adding the teacher's stream with connection c-tch gives the private signal a target
        // connection, which is checked below.
        d.mSession.receiveStream(new Stream("s-tch", "TCH1", true, true, new Connection("c-tch", null)));
        send(openChat(3), "A question");
        assertEquals("A question", lastBubble().getText().toString());
        assertEquals("TCH1", lastSignal().getString("recipient"));
        assertEquals("c-tch", d.mSession.getSentSignals().get(0)[2]);
        JSONObject stored = lastToPage("chat:private").getJSONObject("chatData");
        assertEquals("A question", stored.getString("text"));
        assertEquals("TCH1", stored.getString("recipient"));
    }

    @Test
    public void receivesSignal() throws Exception {
        // A signal whose sender is the own id raises no banner.
        receive(msg("STU1", "EVERYONE", "my own echo", ""));
        assertFalse(banner());
        // reads the teacher's message from the class data, so that nothing is unread
        openChat(3);
        // Back returns to the list and the chat button then closes it, so the next message arrives
        // with no chat screen in front.
        d.findViewById(R.id.btn_back).performClick();
        d.findViewById(R.id.btn_chat).performClick();
        idle();
        assertFalse(badge());

        // With nothing unread and no chat open, a public message shows both the banner and the
        // badge.
        receive(msg("STU2", "EVERYONE", "Hello class", ""));
        assertTrue(banner());
        assertTrue(badge());
        d.findViewById(R.id.btn_chat).performClick();
        idle();
        assertEquals("Hello class", text(row(1), R.id.txt_msg));
        assertEquals("1", text(row(1), R.id.txt_count));
        // A chat without its tag field can't be stored; the chat goes on.
        receive("{\"sentOn\":2,\"recipient\":\"EVERYONE\",\"sender\":{\"id\":\"STU2\"},\"text\":\"untagged\"}");
        // The unchanged preview shows that the untagged message was not stored.
        assertEquals("Hello class", text(row(1), R.id.txt_msg));
    }

    @Test
    public void mentionsSuggestAndTag() throws Exception {
        ChatAutoCompleteEditText edit = openChat(1);
        edit.requestFocus();
        // Only one class member's name contains the typed fragment.
        assertEquals(Arrays.asList("Ben Ray"), suggestions(edit, "@be"));
        edit.setListSelection(0);
        edit.performCompletion();
        // Completing inserts the picked name after the @ with a trailing space, ready for the
        // message text.
        assertEquals("@Ben Ray ", edit.getText().toString());
        edit.append("hi");
        d.findViewById(R.id.btn_send).performClick();
        idle();
        // The mention's user id travels both in the signal and in the copy stored through the
        // page.
        assertEquals("STU2", lastSignal().getString("taggedTo"));
        assertEquals("STU2", lastToPage("chat:public").getJSONObject("chatData").getString("taggedTo"));
        assertEquals("@Ben Ray hi", lastBubble().getText().toString());
        // The mentioned name is drawn bold in the bubble.
        assertTrue(bold(lastBubble(), "Ben Ray"));
    }

    @Test
    public void emojiFromKeyboardAndShortcuts() throws Exception {
        ChatAutoCompleteEditText edit = openChat(1);
        d.findViewById(R.id.btn_emoji).performClick();
        idle();
        ((RecyclerView) d.findViewById(R.id.emoji_keyboard)).getChildAt(0).performClick();
        edit.append(" ok :D ;-)");
        d.findViewById(R.id.btn_send).performClick();
        idle();
        // The signal carries the text shortcuts exactly as typed, while the bubble shows them
        // replaced by emoji characters.
        assertEquals("\u263A ok :D ;-)", lastSignal().getString("text"));
        assertEquals("\u263A ok \uD83D\uDE00 \uD83D\uDE09", lastBubble().getText().toString());
        // A measure pass that offers no width yet still lays out one column.
        int none = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        // Only checks that measuring with a zero, unspecified width does not throw.
        d.findViewById(R.id.emoji_keyboard).measure(none, none);
    }

    @Test
    public void linksOpen() throws Exception {
        openChat(1);
        // A bare www address in a received message becomes a link in the bubble.
        receive(msg("STU2", "EVERYONE", "www.example.com/page is good", ""));
        TextView bubble = lastBubble();
        assertEquals("www.example.com/page is good", bubble.getText().toString());
        bubble.performClick();
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://www.example.com/page", view.getDataString());
    }

    @Test
    public void unreadCountFollowsOpenScreen() throws Exception {
        // While the list is in front, a private message counts as unread but shows no banner.
        d.findViewById(R.id.btn_chat).performClick();
        idle();
        receive(msg("STU2", "STU1", "psst", ""));
        assertEquals("1", text(row(4), R.id.txt_count));
        assertFalse(banner());

        openChat(1);
        List<String[]> page = d.socketBridge.getSentToPage();
        // Counts earlier page messages so exactly one new one can be expected.
        int before = page.size();
        receive(msg("STU2", "EVERYONE", "same chat", ""));
        assertEquals("same chat", lastBubble().getText().toString());
        assertFalse(banner());
        // A message for the open conversation sends just one page message, a chat:notification
        // resetting EVERYONE, rather than adding to its unread count.
        assertEquals(before + 1, page.size());
        assertEquals("chat:notification", page.get(before)[0]);
        assertEquals("EVERYONE", new JSONObject(page.get(before)[1]).getJSONObject("chatData").getString("receiverId"));

        // A message for a different conversation than the open one raises the banner.
        receive(msg("TCH1", "STU1", "other chat", ""));
        assertTrue(banner());
        d.findViewById(R.id.btn_back).performClick();
        idle();
        assertEquals(View.GONE, row(1).findViewById(R.id.layout_count).getVisibility());
        // 2 is the unread teacher message from the class data plus the one just received.
        assertEquals("2", text(row(3), R.id.txt_count));
        assertEquals("1", text(row(4), R.id.txt_count));
    }

    @Test
    public void taggingRules() throws Exception {
        // STU2's stream is present, yet a private conversation offers no mention suggestions.
        d.mSession.receiveStream(new Stream("s-ben", "STU2", true, true, new Connection("c-ben", null)));
        ChatAutoCompleteEditText edit = openChat(4);
        edit.requestFocus();
        assertEquals(Arrays.asList(), suggestions(edit, "@be"));
        d.findViewById(R.id.btn_back).performClick();
        idle();

        edit = openChat(1);
        edit.requestFocus();
        // any case, anywhere in the name; not the own name (Ann Lee)
        assertEquals(Arrays.asList("Tina Cole", "Ben Ray", "Cara Diaz"), suggestions(edit, "@A"));
        // A leading space before the @ gives no suggestions; mentions are offered only when the @
        // starts the text.
        assertEquals(Arrays.asList(), suggestions(edit, " @be"));
        // The filter's thread can run the next pass before the first one is shown.
        suggestions(edit, "@be");
        // Two filter passes run before the first is published; the adapter then shows the first
        // pass's items, so published results stay tied to the pass that produced them.
        Filter filter = ((Filterable) edit.getAdapter()).getFilter();
        Object found = callInstanceMethod(filter, "performFiltering", from(CharSequence.class, "@be"));
        callInstanceMethod(filter, "performFiltering", from(CharSequence.class, "@ca"));
        callInstanceMethod(filter, "publishResults", from(CharSequence.class, "@be"), from(Class.forName("android.widget.Filter$FilterResults"), found));
        assertEquals("Ben Ray", edit.getAdapter().getItem(0));

        // a picked name that is then written over tags nobody
        suggestions(edit, "@be");
        edit.setListSelection(0);
        edit.performCompletion();
        // send overwrites the completed mention, so the message goes out with an empty taggedTo.
        send(edit, "never mind");
        assertEquals("", lastSignal().getString("taggedTo"));

        // A tag for an id not in the class leaves the text plain.
        receive(msg("STU2", "EVERYONE", "@Sam hi", "STU9"));
        assertEquals("@Sam hi", lastBubble().getText().toString());
        // A tag for the own id makes the own name bold in the bubble, and the list preview keeps
        // the bold after going back.
        receive(msg("STU2", "EVERYONE", "@Ann Lee look", "STU1"));
        assertEquals("@Ann Lee look", lastBubble().getText().toString());
        assertTrue(bold(lastBubble(), "Ann Lee"));
        d.findViewById(R.id.btn_back).performClick();
        idle();
        assertTrue(bold(row(1).findViewById(R.id.txt_msg), "Ann Lee"));
    }
}
