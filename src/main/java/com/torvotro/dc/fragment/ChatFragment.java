/*
 * Shows one conversation's messages and sends new ones, with an emoji panel and @ suggestions
 * feeding the message box. The view is built from ChatHelper's stored draft and enable state, and
 * the conversation's notification is cleared on opening. While resumed, the fragment is the
 * receiver ChatHelper reports inserted messages to through chatInserted, which scrolls to the
 * newest one. On send, a name picked from the suggestions becomes the tagged user's id, found by
 * matching the name in UserTagging's id to name map.
 */
package com.torvotro.dc.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.torvotro.dc.Adapter.MessageIndividualAdapter;
import com.torvotro.dc.R;
import com.torvotro.dc.activity.DashboardActivity;
import com.torvotro.dc.app.ApplicationClass;
import com.torvotro.dc.chat.ChatAutoCompleteEditText;
import com.torvotro.dc.chat.ChatHelper;
import com.torvotro.dc.chat.EmojiKeyboardView;
import com.torvotro.dc.chat.EmojiObject;
import com.torvotro.dc.chat.UserTagging;
import com.torvotro.dc.interfaces.ChatInterface;
import com.torvotro.dc.model.UserData;
import com.torvotro.dc.utils.Analytics;
import com.torvotro.dc.utils.Const;
import com.torvotro.dc.utils.SwitchFragmentManager;

import java.util.Map;

/**
 * One conversation, keyed by type: Const.KEY_PUBLIC_CHAT or the other person's id. A name picked
 * from the @ suggestions tags that person in the message.
 */
public class ChatFragment extends Fragment implements View.OnClickListener, ChatInterface,
        EmojiKeyboardView.Callback, AdapterView.OnItemClickListener {

    public String type;
    private boolean scrollPending;
    /**
     * Bare full name picked from the suggestions; it stays set until a send, which resets it.
     */
    private String taggedName;
    private UserData userData;
    private MessageIndividualAdapter adapter;
    private RecyclerView recyclerView;
    private ChatAutoCompleteEditText edtMessage;
    private EmojiKeyboardView emojiKeyboard;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs arguments carrying "type"; every later lookup in ChatHelper and the adapter is
        // keyed by it.
        type = getArguments().getString("type");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat, container, false);
        userData = ApplicationClass.getInstance().getUserDataInstance();
        // The title reads the everyone string for the public chat, otherwise the other person's
        // full name from the session data.
        ChatHelper chatHelper = ChatHelper.getInstance(getActivity());
        ((TextView) view.findViewById(R.id.txt_title)).setText(Const.KEY_PUBLIC_CHAT.equalsIgnoreCase(type)
                ? getString(R.string.chat_everyone) : userData.getFullName(type));
        recyclerView = view.findViewById(R.id.recycler_chat);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new MessageIndividualAdapter(getContext(), type, userData);
        recyclerView.setAdapter(adapter);
        edtMessage = view.findViewById(R.id.edt_message);
        edtMessage.setType(type);
        // Restores the draft saved under this type in onPause.
        edtMessage.setText(chatHelper.getMessage(type));
        edtMessage.setOnItemClickListener(this);
        // Disabled while chat is off for this type; send checks the same state again.
        edtMessage.setEnabled(chatHelper.isChatEnable(type));
        emojiKeyboard = view.findViewById(R.id.emoji_keyboard);
        emojiKeyboard.setCallback(this);
        view.findViewById(R.id.btn_send).setOnClickListener(this);
        view.findViewById(R.id.btn_emoji).setOnClickListener(this);
        view.findViewById(R.id.btn_back).setOnClickListener(this);
        // Opening the conversation clears its notification, then the dashboard is told to refresh;
        // this needs DashboardActivity.activity to be set.
        chatHelper.removeNotification(type);
        DashboardActivity.activity.updateNotification();
        // A scroll asked for before the view existed is carried out now that the adapter exists.
        if (scrollPending)
            toScrollBottom();
        Analytics.getInstance().sendScreenName(getContext(), Analytics.SCREEN_TEXT_CHAT);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ChatHelper.getInstance(getActivity()).setChatInserted(this);
    }

    @Override
    public void onPause() {
        ChatHelper chatHelper = ChatHelper.getInstance(getActivity());
        // Only clears the slot while it still points here, so a fragment resumed in the meantime
        // keeps its registration.
        if (chatHelper.getChatInserted() == this)
            chatHelper.setChatInserted(null);
        // Saved per type, so reopening the same conversation gets the text back.
        chatHelper.setMessage(type, edtMessage.getText().toString());
        super.onPause();
    }

    /**
     * Shows the newest message; before the list exists it only remembers to do so.
     */
    public void toScrollBottom() {
        if (adapter == null) {
            scrollPending = true;
            return;
        }
        scrollPending = false;
        adapter.notifyData();
        // The count check keeps an empty list from being scrolled to position -1.
        if (adapter.getItemCount() > 0)
            recyclerView.scrollToPosition(adapter.getItemCount() - 1);
    }

    @Override
    public void chatInserted(String chat_type) {
        // Messages for other conversations are ignored; types match ignoring case.
        if (type.equalsIgnoreCase(chat_type))
            toScrollBottom();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_send:
                send();
                break;
            case R.id.btn_emoji:
                emojiKeyboard.setVisibility(emojiKeyboard.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
                break;
            case R.id.btn_back:
                SwitchFragmentManager.getInstance().backPress(DashboardActivity.activity, R.id.frame_container, getFragmentManager());
                break;
        }
    }

    private void send() {
        String text = edtMessage.getText().toString().trim();
        // Whitespace-only text trims to empty and is not sent.
        if (text.isEmpty() || !ChatHelper.getInstance(getActivity()).isChatEnable(type))
            return;
        String taggedTo = "";
        // The tag holds only while the text still starts with "@" and the picked name: picking
        // "Ana Lee" and sending "@Ana Lee hi" gives her id, but editing that prefix leaves
        // taggedTo as "". The loop runs over every entry, so if two users share a full name the
        // later one in map order wins.
        if (taggedName != null && text.startsWith("@" + taggedName)) {
            for (Map.Entry<String, String> user : UserTagging.getInstance().getChatUsersList().entrySet()) {
                if (taggedName.equals(user.getValue()))
                    taggedTo = user.getKey();
            }
        }
        ChatHelper.getInstance(getActivity()).sendMessage(getActivity(), type, text, taggedTo);
        // Reset so the next message is not tagged unless a name is picked again.
        taggedName = null;
        edtMessage.setText("");
        toScrollBottom();
    }

    /**
     * A picked suggestion replaces the text with the bare name; it is written back as a tag.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Example: picking "Ana Lee" leaves the text "Ana Lee", so taggedName is "Ana Lee" and the
        // box becomes "@Ana Lee " with the cursor at the end.
        taggedName = edtMessage.getText().toString();
        edtMessage.setText("@" + taggedName + " ");
        edtMessage.setSelection(edtMessage.getText().length());
    }

    @Override
    public void emojiClicked(EmojiObject emojiObject) {
        // getSelectionStart gives -1 when there is no cursor; the max then inserts the emoji at
        // the start.
        edtMessage.getText().insert(Math.max(edtMessage.getSelectionStart(), 0), emojiObject.getEmojiCode().trim());
    }
}
