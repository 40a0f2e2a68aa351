package com.torvotro.dc.chat;

import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class ChatTextView extends AppCompatTextView {

    public static final String SMILE = "\u263A";
    public static final String LAUGH = "\uD83D\uDE00";
    public static final String SAD = "\uD83D\uDE1F";
    public static final String ANGRY = "\uD83D\uDC7F";
    public static final String CONFUSED = "\uD83D\uDE15";
    public static final String WINK = "\uD83D\uDE09";
    public static final String DETERMINED = "\uD83D\uDE20";
    public static final String AWKWARD = "\uD83D\uDE2C";

    private static final HashMap<String, String> emojiValue = getEmojiValues();


    public ChatTextView(Context context) {
        super(context);
    }

    public ChatTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatTextView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public static List<EmojiObject> getEmojiObjects() {
        List<EmojiObject> emojiObjects = new ArrayList<EmojiObject>();
        emojiObjects.add(new EmojiObject(":)", SMILE));
        emojiObjects.add(new EmojiObject(":D", LAUGH));
        emojiObjects.add(new EmojiObject(":(", SAD));
        emojiObjects.add(new EmojiObject(":@", ANGRY));
        emojiObjects.add(new EmojiObject(":/", CONFUSED));
        emojiObjects.add(new EmojiObject(";)", WINK));
        emojiObjects.add(new EmojiObject(":%", DETERMINED));
        emojiObjects.add(new EmojiObject(":!", AWKWARD));
        return emojiObjects;
    }

    public static HashMap<String, String> getEmojiValues() {
        HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put(":\\)", SMILE);
        hashMap.put(":-\\)", SMILE);
        hashMap.put(":D", LAUGH);
        hashMap.put(":-D", LAUGH);
        hashMap.put(":\\(", SAD);
        hashMap.put(":-\\(", SAD);
        hashMap.put(":@", ANGRY);
        hashMap.put(":-@", ANGRY);
        hashMap.put(":/", CONFUSED);
        hashMap.put(":-/", CONFUSED);
        hashMap.put(";\\)", WINK);
        hashMap.put(";-\\)", WINK);
        hashMap.put(":\\%", DETERMINED);
        hashMap.put(":-\\%", DETERMINED);
        hashMap.put(":\\!", AWKWARD);
        hashMap.put(":-\\!", AWKWARD);
        return hashMap;
    }

    public void setText(String text) {
        String newMainMessage = "";
        String[] split = text.split(" ");
        for (int loop = 0; loop < split.length; loop++) {
            String value = "";
            if (Patterns.WEB_URL.matcher(split[loop]).matches()) {
                this.setMovementMethod(LinkMovementMethod.getInstance());
                String link = TextUtils.htmlEncode(split[loop]);
                String label = TextUtils.htmlEncode(limitLink(split[loop]));
                if (split[loop].matches("^(http|https|ftp)://.*$")) {
                    value = "<a href=\"" + link + "\"><font color=\"#4886ff\">" + label + "</font></a>";
                } else {
                    value = "<a href=\"" + "http://" + link + "\"><font color=\"#4886ff\">" + label + "</font></a>";
                }
            } else {
                value = split[loop];
                value = transferEmoji(value);
                value = TextUtils.htmlEncode(value);
            }
            if (loop != 0) {
                value = " " + value;
            }
            newMainMessage += value;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            super.setText(Html.fromHtml(newMainMessage, Html.FROM_HTML_MODE_COMPACT));
        } else {
            super.setText(Html.fromHtml(newMainMessage));
        }
    }

    /**
     * The text as setText(String) shows it, after "@" and the tagged name in bold.
     */
    public void setTaggedText(String name, String text) {
        setText(text);
        super.setText(TextUtils.concat(Html.fromHtml("@<B>" + TextUtils.htmlEncode(name) + "</B> "), getText()));
    }

    private String transferEmoji(String value) {
        for (Map.Entry<String, String> entry : emojiValue.entrySet()) {
            value = value.replaceAll(entry.getKey(), entry.getValue());
        }
        return value;
    }

    public void open() {
        long downTime = SystemClock.uptimeMillis();
        long eventTime = SystemClock.uptimeMillis() + 100;
        int metaState = 0;
        MotionEvent motionEvent = MotionEvent.obtain(
                downTime,
                eventTime,
                MotionEvent.ACTION_UP,
                0.0f,
                0.0f,
                metaState
        );
        super.dispatchTouchEvent(motionEvent);
    }

    private String limitLink(String link) {
        return link;
    }

    final String regex = "^(?:https?:\\/\\/)?(?:www\\.)?example\\.[a-zA-Z0-9./]+$";

    final Pattern pattern = Pattern.compile(regex,
            Pattern.CASE_INSENSITIVE | Pattern.MULTILINE | Pattern.UNICODE_CASE);
}
