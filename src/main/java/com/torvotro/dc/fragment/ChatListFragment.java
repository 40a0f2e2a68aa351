/*
 * Lists the conversations through MessageAdapter and opens the chosen one in ChatFragment. While
 * resumed, the fragment is the receiver ChatHelper reports inserted messages to; each report, and
 * each resume, makes the adapter reload its users and redraw.
 */
package com.torvotro.dc.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.torvotro.dc.Adapter.MessageAdapter;
import com.torvotro.dc.R;
import com.torvotro.dc.activity.DashboardActivity;
import com.torvotro.dc.app.ApplicationClass;
import com.torvotro.dc.chat.ChatHelper;
import com.torvotro.dc.interfaces.ChatInterface;
import com.torvotro.dc.utils.Analytics;
import com.torvotro.dc.utils.SwitchFragmentManager;

/**
 * The conversations: everyone, then each person, with the last message and the unread count.
 */
public class ChatListFragment extends Fragment implements MessageAdapter.OnItemClickListener, ChatInterface {

    private MessageAdapter messageAdapter;
    private RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat_list, container, false);
        recyclerView = view.findViewById(R.id.recycler_chat_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter reports a tapped row's user id back through onClick.
        messageAdapter = new MessageAdapter(getContext(), ApplicationClass.getInstance().getUserDataInstance(), this);
        recyclerView.setAdapter(messageAdapter);
        Analytics.getInstance().sendScreenName(getContext(), Analytics.SCREEN_TEXT_CHAT_LIST);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        ChatHelper.getInstance(getActivity()).setChatInserted(this);
        // Users are reloaded before the redraw so counts changed while paused show up.
        messageAdapter.updateUsers();
        messageAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        // Leaves the slot alone if another fragment has already taken it.
        if (ChatHelper.getInstance(getActivity()).getChatInserted() == this)
            ChatHelper.getInstance(getActivity()).setChatInserted(null);
        super.onPause();
    }

    @Override
    public void onClick(String uid) {
        // Replaces this list with the chat for the tapped id in the dashboard's container.
        SwitchFragmentManager.getInstance().individualChat(DashboardActivity.activity, R.id.frame_container, uid, getFragmentManager());
    }

    /**
     * ChatHelper reports a message before it counts it, so the list is refreshed afterwards.
     */
    @Override
    public void chatInserted(String chat_type) {
        // post queues the refresh on the view's message queue, so it runs after the current report
        // has returned.
        recyclerView.post(new Runnable() {
            @Override
            public void run() {
                messageAdapter.updateUsers();
                messageAdapter.notifyDataSetChanged();
            }
        });
    }
}
