package com.torvotro.dc.chat;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torvotro.dc.R;

import java.util.List;

public class EmojiKeyboardView extends RecyclerView {

    private EmojiAdapter emojiAdapter;
    private int columnWidth = -1;
    private GridLayoutManager manager;
    private Callback callback;

    public EmojiKeyboardView(Context context) {
        super(context);
        init(context, null, this);
    }

    public EmojiKeyboardView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, null, this);
    }

    public EmojiKeyboardView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, null, this);
    }

    public interface Callback {
        void emojiClicked(EmojiObject emojiObject);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
        this.emojiAdapter.callback = callback;
    }

    private void init(Context context, AttributeSet attrs, EmojiKeyboardView view) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]
                    {android.R.attr.columnWidth});
            columnWidth = a.getDimensionPixelSize(0, -1);
            a.recycle();
        }
        this.emojiAdapter = new EmojiAdapter(context, view);
        this.manager = new GridLayoutManager(context, 1);
        setLayoutManager(manager);
        this.setAdapter(emojiAdapter);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        int width = MeasureSpec.getSize(widthSpec);
        int columnWidth = getContext().getResources().getDimensionPixelSize(R.dimen.emoji_col);
        int spanCount = Math.max(1, width / columnWidth);
        manager.setSpanCount(spanCount);


    }

    class EmojiAdapter extends RecyclerView.Adapter<EmojiAdapter.CustomViewHolder> implements View.OnClickListener {

        private Context context;
        private List<EmojiObject> data;
        private LayoutInflater inflater;
        private Callback callback;

        private EmojiAdapter(Context context, EmojiKeyboardView emojiKeyboardView) {
            data = ChatTextView.getEmojiObjects();
            this.context = context;
            this.inflater = LayoutInflater.from(this.context);
        }

        @Override
        public CustomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CustomViewHolder(inflater.inflate(R.layout.chat_keyboard_item, parent, false));
        }

        @Override
        public void onBindViewHolder(CustomViewHolder customViewHolder, int position) {
            customViewHolder.textView.setText(data.get(position).getEmojiCode().trim());
            customViewHolder.itemView.setTag(position);
            customViewHolder.itemView.setOnClickListener(this);
        }

        @Override
        public int getItemCount() {
            return data.size();
        }

        @Override
        public void onClick(View v) {
            if (callback != null) {
                callback.emojiClicked(data.get((int) v.getTag()));
            }
        }

        class CustomViewHolder extends RecyclerView.ViewHolder {
            private TextView textView;

            public CustomViewHolder(View itemView) {
                super(itemView);
                this.textView = (TextView) itemView.findViewById(R.id.emojiTextView);
            }
        }
    }
}
