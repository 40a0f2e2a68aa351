package com.torvotro.dc.chat;

import android.content.Context;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.util.AttributeSet;

import com.torvotro.dc.Adapter.AutocompleteAdapter;
import com.torvotro.dc.utils.Const;

public class ChatAutoCompleteEditText extends AppCompatAutoCompleteTextView {

    private static final String TAG = ChatAutoCompleteEditText.class.getSimpleName();
    AutocompleteAdapter taggingAdapter;


    private String type;

    public ChatAutoCompleteEditText(Context context) {
        super(context);
    }

    public ChatAutoCompleteEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatAutoCompleteEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {

        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        UserTagging.getInstance().validateUserTagging(getText().toString(), getSelectionStart());
        if (UserTagging.getInstance().showTagging() && type.equalsIgnoreCase(Const.KEY_PUBLIC_CHAT)) {
            UserTagging.getInstance().generateTheUsersListForTagging();
            taggingAdapter = new AutocompleteAdapter(getContext(), android.R.layout.simple_list_item_1, android.R.id.text1,
                    UserTagging.getInstance().getChatUsersListCopy());
            setThreshold(0);
            taggingAdapter.setHint(getText().toString());
            setAdapter(taggingAdapter);
            super.showDropDown();

        }


    }

    public void setType(String type) {
        this.type = type;
    }

    public void NotifyUI() {
        UserTagging.getInstance().createChatUserArray();
        UserTagging.getInstance().generateTheUsersListForTagging();
        if (taggingAdapter != null) {
            taggingAdapter.notifyDataSetChanged();
        }
    }
}
