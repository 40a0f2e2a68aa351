/*
 * Shows the messages of one chat, identified by a chat key, as rows read straight from a
 * ChatHelper cursor. Each row is drawn as the user's own bubble or someone else's, chosen by
 * comparing the sender id with the current user's id. getItemViewType and onBindViewHolder both
 * move the same cursor, so they are synchronized on the adapter. A tapped message opens its links,
 * a long press copies its text to the clipboard, and notifyData swaps in a fresh cursor.
 */
package com.torvotro.dc.Adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.torvotro.dc.R;
import com.torvotro.dc.app.ApplicationClass;
import com.torvotro.dc.chat.ChatHelper;
import com.torvotro.dc.chat.ChatTextView;
import com.torvotro.dc.chat.UserTagging;
import com.torvotro.dc.model.UserData;
import com.torvotro.dc.utils.Const;

/**
 * Custom class for handling individual chat messages
 */
public class MessageIndividualAdapter extends RecyclerView.Adapter<MessageIndividualAdapter.CustomView> {

    private static final int SELF = 1;
    private static final int OTHERS = 2;
    private static final String TAG = "MessageIndividualAdapter";
    private Cursor cursor;
    private LayoutInflater inflater;
    /**
     * The chat key whose messages the cursor holds; it also decides whether sender names are
     * shown.
     */
    private String type;
    private Context context;
    private Typeface regularTypeface;
    private UserData userData;
    private Typeface semiTypeface;

    /**
     * Being private, it cannot be called from outside this class, so outside code always goes
     * through the constructor that loads the cursor.
     */
    private MessageIndividualAdapter() {
    }

    public MessageIndividualAdapter(Context context, String type, UserData userData) {
        this.context = context;
        this.type = type;
        this.cursor = ChatHelper.getInstance(context).getChat(type);
        inflater = LayoutInflater.from(context);
        this.regularTypeface = Typeface.createFromAsset(context.getAssets(),"fonts/proximanova_reg.ttf");
        this.semiTypeface = Typeface.createFromAsset(context.getAssets(),"fonts/proximanova_semibold.ttf");
        this.userData = userData;
    }

    @Override
    public CustomView onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        if (viewType == OTHERS) {
            return new CustomView(inflater.inflate(R.layout.item_others_chat, viewGroup, false), viewType);
        } else
            return new CustomView(inflater.inflate(R.layout.item_self_chat, viewGroup, false), viewType);

    }

    @Override
    public synchronized void onBindViewHolder(final CustomView holder, int position) {
        // The cursor is shared by all binds, so it is moved to this row before any column is read.
        cursor.moveToPosition(position);
        String name="";

        // When the message is tagged to the current user, that user's own full name is used; other
        // ids are looked up in UserTagging's map of chat users.
        if(cursor.getString(cursor.getColumnIndex("message_tagged_to")).equalsIgnoreCase(ApplicationClass.getInstance().getUserDataInstance().getUserId()))
        {
            name= ApplicationClass.getInstance().getUserDataInstance().getFullName(ApplicationClass.getInstance().getUserDataInstance().getUserId());
        }
        else
        {
             name = UserTagging.getInstance().getChatUsersList().get(cursor.getString(cursor.getColumnIndex("message_tagged_to")));
        }

        String message = cursor.getString(cursor.getColumnIndex("message_text"));

        if (name==null || name.equalsIgnoreCase("")) {

            holder.msgTxt.setText(message);

        } else {

            // The tagged name is put in front and its first "@name" removed: name "Ann" and "@Ann
            // see this" give setTaggedText("Ann", " see this").
            holder.msgTxt.setTaggedText(name, message.replaceFirst("@"+name.trim(), ""));
        }

        switch (getItemViewType(position)) {

            case OTHERS:
                holder.msgTxt.setTypeface(regularTypeface);

                // Sender names appear only on others' messages in the public chat, where several
                // people write; in a private chat the other person is already known.
                if(!type.equalsIgnoreCase(Const.KEY_PUBLIC_CHAT))
                {
                    holder.nameTxt.setVisibility(View.GONE);
                }
                else
                {
                    holder.nameTxt.setVisibility(View.VISIBLE);
                    holder.nameTxt.setTypeface(semiTypeface);
                    holder.nameTxt.setText(userData.getFirsTeacherName(cursor.getString(cursor.getColumnIndex("message_sender_id"))));
                }
                break;

            case SELF:
                holder.msgTxt.setTypeface(regularTypeface);


                break;

            default:
                break;

        }

        // Listeners are set on every bind, so a recycled holder always acts on its current row.
        holder.msgTxt.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
               copyPaste(holder,v);
                return true;
            }
        });

        holder.msgTxt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Links become clickable only after a tap, and a long press sets the movement
                // method back to null.
                holder.msgTxt.setMovementMethod(LinkMovementMethod.getInstance());
                holder.msgTxt.open();


            }
        });

        holder.bubble.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.msgTxt.setMovementMethod(LinkMovementMethod.getInstance());
                holder.msgTxt.open();


            }
        });

        holder.bubble.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                copyPaste(holder,v);
                return true;
            }
        });

        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                copyPaste(holder,v);
                return true;
            }
        });



    }

    /**
     * Copies the text of the txt_message view found from the pressed view: the message view
     * itself, or the one inside the bubble or row.
     */
    private void copyPaste(CustomView holder, View v) {

        holder.msgTxt.setMovementMethod(null);
        ClipboardManager clipboard = (ClipboardManager) v.getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("label", ((TextView)v.findViewById(R.id.txt_message)).getText());
        clipboard.setPrimaryClip(clip);
        Toast.makeText(v.getContext(), "Message copied.", Toast.LENGTH_SHORT).show();
    }

    @Override
    public int getItemCount() {
        return this.cursor.getCount();
    }

    /**
     * Moves the shared cursor to read the sender id; messages whose sender id equals the current
     * user's id are SELF, all others are OTHERS.
     */
    @Override
    public synchronized int getItemViewType(int position) {
        cursor.moveToPosition(position);
        String id = cursor.getString(cursor.getColumnIndex("message_sender_id"));
        int type = 0;
        if (id.equalsIgnoreCase(userData.getUserId())) {
            type = SELF;
        } else {
            type = OTHERS;
        }
        return type;
    }

    /**
     * The old cursor is closed and a fresh one fetched before notifying, so counts and rows come
     * from the same query.
     */
    public void notifyData() {
        cursor.close();
        cursor = ChatHelper.getInstance(context).getChat(type);
        notifyDataSetChanged();
    }

    /**
     * Holds the message, its bubble and, for others' messages only, the sender name view.
     */
    class CustomView extends RecyclerView.ViewHolder {

        public ChatTextView msgTxt;
        public TextView nameTxt;
        public View bubble;

        public CustomView(View itemView, int type) {
            super(itemView);
            msgTxt = (ChatTextView) itemView.findViewById(R.id.txt_message);
            bubble = itemView.findViewById(R.id.bubble);

            switch (type) {
                case OTHERS:
                    // Only the others' layout has a name view; SELF rows leave nameTxt null, and
                    // onBindViewHolder touches it only for OTHERS.
                    nameTxt = (TextView) itemView.findViewById(R.id.txt_name);
                    break;

                case SELF:

                    break;
            }
        }
    }


}
