/*
 * Builds the chat overview list: a "Group" header, one row for the public chat, a "People" header,
 * then one row per private chat partner. Row type is decided by position alone, and private rows
 * map to privateMessageList at index position minus three. Each content row shows a name, an icon
 * or profile picture, the last message (with any tagged name in front) and an unread badge, all
 * read from ChatHelper and UserData. A tap passes the row's chat key, stored as the view's tag, to
 * the OnItemClickListener given to the constructor.
 */
package com.torvotro.dc.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.torvotro.dc.R;
import com.torvotro.dc.app.ApplicationClass;
import com.torvotro.dc.chat.ChatHelper;
import com.torvotro.dc.chat.ChatTextView;
import com.torvotro.dc.model.UserData;
import com.torvotro.dc.utils.Const;

import java.util.ArrayList;
import java.util.List;

/**
 * This adapter is for putting section (header) the chat page.
 */
public class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder> implements View.OnClickListener {

    /**
     * These four values double as RecyclerView view types and as the keys MessageViewHolder uses
     * to decide which child views to look up.
     */
    private static final int TYPE_PUBLIC_HEADER = 0;
    private static final int TYPE_PUBLIC_CONTENT = 1;
    private static final int TYPE_PRIVATE_HEADER = 2;
    private static final int TYPE_PRIVATE_CONTENT = 3;
    private String TAG = MessageAdapter.class.getSimpleName();
    private Context context;
    private LayoutInflater inflater;
    private ChatHelper chatHelper;
    private UserData userData;
    /**
     * Chat keys of the private rows, in display order; rebuilt by updateUsers.
     */
    private List<String> privateMessageList = new ArrayList<>();
    private OnItemClickListener listener;
    private Typeface semiTypeface;
    private Typeface boldTypeface;
    private Typeface regularTypeface;

    public MessageAdapter(Context context, UserData userData, OnItemClickListener listener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // userData is first taken from the application singleton so updateUsers can fill the list;
        // the passed userData replaces it a few lines later and is what later binds and
        // updateUsers calls read.
        this.chatHelper = ChatHelper.getInstance(context);
        this.userData = ApplicationClass.getInstance().getUserDataInstance();
        updateUsers();
        this.semiTypeface = Typeface.createFromAsset(context.getAssets(),"fonts/proximanova_semibold.ttf");
        this.boldTypeface = Typeface.createFromAsset(context.getAssets(),"fonts/proximanova_bold.ttf");
        this.regularTypeface = Typeface.createFromAsset(context.getAssets(),"fonts/proximanova_reg.ttf");
        this.userData = userData;
        this.listener = listener;
    }

    @Override
    public MessageAdapter.MessageViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        switch (viewType) {
            case TYPE_PRIVATE_CONTENT:
                // Header and content types use different layouts; an unknown type falls back to
                // the content row.
                return new MessageViewHolder(inflater.inflate(R.layout.chat_row, viewGroup, false), viewType);

            case TYPE_PRIVATE_HEADER:
                return new MessageViewHolder(inflater.inflate(R.layout.chat_header, viewGroup, false), viewType);

            case TYPE_PUBLIC_CONTENT:
                return new MessageViewHolder(inflater.inflate(R.layout.chat_row, viewGroup, false), viewType);

            case TYPE_PUBLIC_HEADER:
                return new MessageViewHolder(inflater.inflate(R.layout.chat_header, viewGroup, false), viewType);

            default:
                return new MessageViewHolder(inflater.inflate(R.layout.chat_row, viewGroup, false), viewType);
        }
    }



    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {

        int type = getItemViewType(position);

        switch (type) {

            case TYPE_PUBLIC_HEADER:
                holder.header.setTypeface(ApplicationClass.getInstance().getTypefaceRoboto());
                holder.header.setText("Group");
                break;

            case TYPE_PUBLIC_CONTENT:

                // The public row uses the fixed public chat key instead of an entry from
                // privateMessageList.
                bindContent(holder, Const.KEY_PUBLIC_CHAT);

                break;

            case TYPE_PRIVATE_HEADER:
                holder.header.setTypeface(ApplicationClass.getInstance().getTypefaceRoboto());
                holder.header.setText("People");
                break;

            case TYPE_PRIVATE_CONTENT:

                // Positions 0 to 2 are the fixed rows, so position 3 reads entry 0; with 4
                // partners, position 6 reads entry 3.
                bindContent(holder, privateMessageList.get(position - 3));

                break;

            default:
                break;
        }

    }

    /**
     * Only content holders have userName, message and the other row views; header holders leave
     * them null, so this must be called only for content types.
     */
    private void bindContent(MessageViewHolder holder, String chatKey) {

        if (chatKey.equalsIgnoreCase(Const.KEY_PUBLIC_CHAT)) {
            holder.userName.setText(getName(chatKey));
            holder.logo.setImageResource(R.drawable.ic_supervisor);
        } else {
            // Private chat keys are user ids, so the display name comes from UserData and is then
            // case-normalized by getName.
            holder.userName.setText(getName(userData.getFullName(chatKey)));
            holder.logo.setImageResource(R.drawable.ic_person);

            String url = userData.getProfilePictureUrl(chatKey);
            if (url != null &&  !url.equalsIgnoreCase("")) {

                holder.profilePic.setVisibility(View.VISIBLE);
                Picasso.with(context).
                        load(url).
                        into(holder.profilePic);
            }
            else {
                // INVISIBLE rather than GONE keeps the picture's space, so rows with and without a
                // picture line up.
                holder.profilePic.setVisibility(View.INVISIBLE);
            }

        }
        holder.message.setTypeface(semiTypeface);
        updateMessage(chatHelper.getLastMessage(chatKey), holder, chatHelper.getTaggedUserIdFromLastMessage(chatKey));

        int count = chatHelper.notificationCount(chatKey);
        Log.d(TAG, "Count " + chatKey + " " + count);

        // The chat key stored as the tag is what onClick hands to the listener.
        holder.itemView.setTag(chatKey);
        holder.itemView.setOnClickListener(this);
        holder.countText.setTypeface(boldTypeface);
        holder.userName.setTextColor(Color.parseColor("#1a1a1a"));
        holder.userName.setTypeface(semiTypeface);
        // Every visual property is set on both branches so a recycled holder does not keep the
        // previous row's badge or colors.
        if (count > 0) {
            holder.message.setTextColor(Color.parseColor("#5a5a5a"));
            holder.message.setTypeface(semiTypeface);
            holder.countLayout.setVisibility(View.VISIBLE);
            // The badge shows at most two digits: 150 unread shows "99+", 42 shows "42".
            if (count > 99) {
                holder.countText.setText("99+");
            } else {
                holder.countText.setText(count + "");
            }
        } else {
            holder.message.setTextColor(Color.parseColor("#999999"));
            holder.message.setTypeface(regularTypeface);
            holder.countLayout.setVisibility(View.GONE);
            holder.countText.setTypeface(boldTypeface);
        }
        holder.message.setMovementMethod(null);


    }

    /**
     * With no private partners the list is only the "Group" header and public row, so the "People"
     * header is dropped; with 4 partners it is 4 + 3 = 7 rows.
     */
    @Override
    public int getItemCount() {
        if (privateMessageList.size() == 0) return 2;
        else return privateMessageList.size() + 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Type follows position alone: 0 and 2 are headers, 1 is the public chat, and 3 onward are
        // private chats.
        int type = 0;
        if (position > 2) {
            type = TYPE_PRIVATE_CONTENT;
        } else if (position == 0) {
            type = TYPE_PUBLIC_HEADER;
        } else if (position == 1) {
            type = TYPE_PUBLIC_CONTENT;
        } else if (position == 2) {
            type = TYPE_PRIVATE_HEADER;
        }
        return type;
    }

    @Override
    public void onClick(View v) {
        listener.onClick(v.getTag().toString());
    }

    public interface OnItemClickListener {
        public void onClick(String uid);
    }

    class MessageViewHolder extends RecyclerView.ViewHolder {

        private TextView userName;
        private ChatTextView message;
        private TextView countText;
        private ImageView logo;
        private RelativeLayout countLayout;
        private TextView header;
        private View split;
        private ImageView profilePic;

        /**
         * Only the views belonging to the given type are looked up; the others stay null.
         */
        public MessageViewHolder(View itemView, int type) {
            super(itemView);
            switch (type) {
                case TYPE_PUBLIC_HEADER:
                case TYPE_PRIVATE_HEADER:
                    header = (TextView) itemView.findViewById(R.id.txt_header);
                    break;

                case TYPE_PUBLIC_CONTENT:
                case TYPE_PRIVATE_CONTENT:
                    userName = (TextView) itemView.findViewById(R.id.txt_user_id);
                    message = (ChatTextView) itemView.findViewById(R.id.txt_msg);
                    countText = (TextView) itemView.findViewById(R.id.txt_count);
                    logo = (ImageView) itemView.findViewById(R.id.img_icon);
                    countLayout = (RelativeLayout) itemView.findViewById(R.id.layout_count);
                    profilePic = (ImageView)itemView.findViewById(R.id.img_profile_picture);
                    split = itemView.findViewById(R.id.view_split);
                    break;
            }
        }
    }

    /**
     * Capitalizes the first letter and lowercases the rest: "aLICE smith" becomes "Alice smith"; a
     * one-letter name is uppercased and an empty one stays empty.
     */
    private String getName(String fullName) {
        if(fullName.length()>=2)
            return fullName.substring(0, 1).toUpperCase() + fullName.substring(1).toLowerCase();
        else
            return  fullName.toUpperCase();

    }

    /**
     * Rebuilds the private list from userData: the teacher first when joined, then all joined
     * users, then the current user's id is taken out. It does not notify the RecyclerView itself.
     */
    public void updateUsers() {
        this.privateMessageList.clear();
        if (this.userData.isTeacherJoined()) {
            privateMessageList.add(this.userData.getTeacherId());
        }
        this.privateMessageList.addAll(this.userData.getJoinedUser());
        // List.remove(Object) drops only the first entry equal to the user's own id.
        this.privateMessageList.remove(this.userData.getUserId());
    }

    /**
     * An empty last message hides both the message and its divider; otherwise tagId is resolved to
     * a full name and, when none is found, the message is shown unchanged.
     */
    private void updateMessage(String lastMessage, MessageViewHolder holder, String tagId) {
        if (lastMessage.isEmpty()) {
            holder.split.setVisibility(View.GONE);
            holder.message.setVisibility(View.GONE);
        } else {
            holder.split.setVisibility(View.VISIBLE);
            holder.message.setVisibility(View.VISIBLE);
            String to = userData.getFullName(tagId);
            if (to == null || to.equalsIgnoreCase("")) {

                holder.message.setText(lastMessage);
                return;
            }

             // The tagged name is moved to the front in bold, and only its first "@name" in
             // the text is removed.
             holder.message.setTaggedText(to, lastMessage.replaceFirst("@"+to.trim(), ""));
        }
    }

}
