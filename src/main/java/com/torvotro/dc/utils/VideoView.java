/*
 * Draws one participant tile with an avatar or initials, a first name, a live video view from a
 * Subscriber when the stream carries video, a mic or camera status badge, an audio meter, a
 * low-internet overlay and a breakout-room colour band. Most setters change one or more boolean
 * flags and then call updateView, which works out every visible part from those flags in one pass.
 * addVideo binds a subscriber and fills the avatar through setTextView, which also stores the user
 * id that updateBreakoutColor reads. The padding variant is chosen once during construction from
 * the videoType XML attribute.
 */
package com.torvotro.dc.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.opentok.android.Subscriber;
import com.squareup.picasso.Picasso;
import com.torvotro.dc.R;
import com.torvotro.dc.app.ApplicationClass;
import com.torvotro.dc.breakout.BreakOutHelper;
import com.torvotro.dc.model.UserData;
import com.torvotro.dc.opentok.CheckSubscriber;

public class VideoView extends FrameLayout {

    private static final String TAG = VideoView.class.getSimpleName();

    /**
     * State flags read by updateView; each public setter changes some of them and then redraws.
     */
    private boolean hasVideo = false;
    private boolean isTeacherMuted = false;
    private boolean isMuted = false;
    private boolean isOnline = false;
    private boolean isActiveSpeaker = false;
    private boolean isLowInternetWarning = false;
    private boolean isLowInternet = false;
    private boolean isInMultiUser = false;

    private TextView txt_profile_pic, textView;
    private ImageView img_profile_pic, img_status, img_low_internet;

    private AudioMeter audio_meter;

    private LinearLayout linear_offline, linear_online, linearLayout, linear_low_internet_bg;

    private FrameLayout frame_multiple_avatar, frame_breakout;
    private Subscriber subscriber;
    private View breakoutColor, breakoutShadow;
    private UserData userData;
    private String id;

    /**
     * Values of the videoType attribute; changeViewType matches any other value against no case,
     * so the padding from the layout stays.
     */
    private final int MUS_STUDENT = 0, MUS_TEACHER = 1, BREAKOUT = 2;

    private int type = MUS_STUDENT;

    public VideoView(Context context) {
        // With no AttributeSet, type stays MUS_STUDENT.
        super(context);
        init();
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must run before init, because init calls changeViewType, which reads type.
        getAttrValues(context, attrs);
        init();
    }

    public VideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        getAttrValues(context, attrs);
        init();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public VideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        getAttrValues(context, attrs);
        init();
    }

    private void init() {
        // Attaching to this view makes the inflated children direct children of the FrameLayout,
        // so removeAllViews in addVideo wipes them and init has to run again to rebuild them.
        LayoutInflater.from(getContext()).inflate(R.layout.video_thumbnail_multiple, this, true);

        textView = findViewById(R.id.txt_name);
        frame_multiple_avatar = findViewById(R.id.frame_multiple_avatar);

        img_profile_pic = findViewById(R.id.img_video_profile_picture);
        txt_profile_pic = findViewById(R.id.txt_video_profile_picture);

        linear_online = findViewById(R.id.linear_online);
        linear_offline = findViewById(R.id.linear_offline);

        img_status = findViewById(R.id.img_status);
        linearLayout = findViewById(R.id.linear_thumb_nail);
        audio_meter = findViewById(R.id.audio_meter);

        frame_breakout = findViewById(R.id.frame_breakout_color);

        breakoutColor = findViewById(R.id.breakout_color);
        breakoutShadow = findViewById(R.id.breakout_color_shadow);

        // Requires the application object to be an ApplicationClass; every UserData lookup in this
        // view goes through this instance.
        userData = ((ApplicationClass) getContext().getApplicationContext()).getUserDataInstance();

        // Padding is applied before the overlay is inflated; the overlay is added last, so the
        // FrameLayout draws it above the thumbnail.
        changeViewType();
        //overlay low internet
        LayoutInflater.from(getContext()).inflate(R.layout.video_low_internet_multiple, this, true);
        img_low_internet = findViewById(R.id.img_low_internet);
        linear_low_internet_bg = findViewById(R.id.linear_low_internet_bg);
    }

    private void setName(String name) {
        textView.setText(name);
        textView.setTypeface(ApplicationClass.getInstance().getTypefaceSemiBold());
    }

    /**
     * The id is the stream name, used as a user id for the picture, initials, first name and
     * breakout room lookups.
     */
    public void setTextView(String id) {
        this.id = id;
        String imageUrl = userData.getProfilePictureUrl(id);
        // A missing URL, an empty one or the literal text "null" falls back to upper-cased
        // initials, and the image view is made invisible rather than gone.
        if (imageUrl == null || imageUrl.equalsIgnoreCase("null") || imageUrl.equalsIgnoreCase("")) {
            txt_profile_pic.setText(userData.getInitialsOfFirstNameAndLastName(id).toUpperCase());
            txt_profile_pic.setTypeface(ApplicationClass.getInstance().getTypefaceSemiBold());
            txt_profile_pic.setVisibility(View.VISIBLE);
            img_profile_pic.setVisibility(View.INVISIBLE);
        } else {
            txt_profile_pic.setVisibility(View.INVISIBLE);
            img_profile_pic.setVisibility(View.VISIBLE);
            Picasso.with(getContext()).load(imageUrl).into(img_profile_pic);
        }
        // The local user's own tile is labelled "Me" instead of a first name.
        if (id.equalsIgnoreCase(userData.getUserId()))
            setName("Me");
        else
            setName(userData.getFirstName(id));
        frame_multiple_avatar.setVisibility(View.VISIBLE);
    }

    public synchronized void addVideo(Subscriber subscriber) {
        try {
            // Rebinding rebuilds the whole tile: removeAllViews also drops the inflated layout, so
            // init re-inflates it and looks up the views again before the old subscriber's view is
            // removed.
            if (this.subscriber != null) {
                removeAllViews();
                init();
                removeView(this.subscriber.getView());
            }
            this.subscriber = subscriber;
            setTextView(subscriber.getStream().getName());
            // Video is shown only when the stream reports video and CheckSubscriber also reports
            // video for its stream id; otherwise hasVideo is false and the avatar stays.
            if (subscriber.getStream().hasVideo()
                    && CheckSubscriber.getInstance().isStreamHasVideo(subscriber.getStream().getStreamId())) {
                // A View can have only one parent, so the subscriber view is detached from any
                // other container first, or addView would throw.
                if (subscriber.getView().getParent() != null)
                    ((ViewGroup) subscriber.getView().getParent()).removeView(subscriber.getView());
                removeView(subscriber.getView());
                // Index 0 places the video beneath the avatar, status badge and overlay children.
                addView(subscriber.getView(), 0);
                hasVideo = true;
            } else {
                removeView(subscriber.getView());
                hasVideo = false;
            }

            // Muted unless the stream has audio and UserData also marks this user's audio as on.
            if (subscriber.getStream().hasAudio() && userData.isAudioOn(subscriber.getStream().getName()))
                isMuted = false;
            else
                isMuted = true;

            if (subscriber.getStream().getName().equalsIgnoreCase(userData.getUserId()))
                setName("Me");
            else
                setName(userData.getFirstName(subscriber.getStream().getName()));
            updateView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void removeVideo() {
        if (subscriber != null) {
            removeView(subscriber.getView());
        }
        hasVideo = false;
        updateView();
    }

    /**
     * Turning video on rebinds the current subscriber, which takes the rebuild path in addVideo
     * because subscriber is already set.
     */
    public void setVideoOn(boolean videoOn) {
        if (videoOn) {
            addVideo(subscriber);
        } else {
            removeVideo();
        }
    }

    public void setLowInternet(boolean lowInternet) {
        isLowInternet = lowInternet;
        updateView();
    }

    public void setAudioOn(boolean audioOn) {
        isMuted = !audioOn;
        updateView();
    }

    /**
     * Going offline takes the video out and clears the subscriber and every media flag; being
     * online with no subscriber is shown as muted with no video.
     */
    public void setOnline(boolean online) {
        // Going offline resets both mute flags to false; updateView hides the status badge while
        // offline anyway.
        isOnline = online;
        if (!isOnline) {
            if (subscriber != null)
                removeView(subscriber.getView());
            subscriber = null;
            hasVideo = false;
            isMuted = false;
            isTeacherMuted = false;
        } else if (subscriber == null) {
            hasVideo = false;
            isMuted = true;
        }
        updateView();
    }

    public void setTeacherMuted(boolean teacherMuted) {
        // isMuted is recomputed from whether the stream has audio, without the UserData audio flag
        // that addVideo uses; the teacher-muted badge still outranks the self-muted one in
        // updateView.
        isTeacherMuted = teacherMuted;
        if (subscriber != null && subscriber.getStream().hasAudio())
            isMuted = false;
        else
            isMuted = true;
        updateView();
    }

    public boolean isVideo() {
        return hasVideo;
    }

    public void setActiveSpeaker(float audioLevel) {
        // The flag is set first because setAudioLevel shows the meter only while isActiveSpeaker
        // is true.
        isActiveSpeaker = true;
        setAudioLevel(audioLevel);
        updateView();
    }

    public void removeActiveSpeaker() {
        isActiveSpeaker = false;
        // Clearing the flag first makes setAudioLevel hide the meter; the 0 level is never sent to
        // it.
        setAudioLevel(0);
        updateView();
    }

    public void setAudioLevel(float audioLevel) {
        // Levels are ignored, and the meter hidden, whenever this tile is not the active speaker.
        if (isActiveSpeaker) {
            audio_meter.setVisibility(View.VISIBLE);
            audio_meter.setAudioLevel(audioLevel);
        } else {
            audio_meter.setVisibility(View.GONE);
        }
    }

    public void updateView() {
        Log.d(TAG, isMuted + " " + isVideo());
        // The low-internet overlay appears only while there is no video; with video it is always
        // hidden.
        if (!hasVideo) {
            linear_low_internet_bg.setVisibility(isLowInternet ? View.VISIBLE : View.GONE);
            img_low_internet.setVisibility(isLowInternet ? View.VISIBLE : View.GONE);
            frame_multiple_avatar.setVisibility(View.VISIBLE);
            if (subscriber != null)
                frame_multiple_avatar.setContentDescription(subscriber.getStream().getName() + " Video Turn off");
            linearLayout.setBackgroundResource(R.drawable.bg_thumb_nail_1);

            // Keeps the video view detached whenever hasVideo is false, even if an earlier call
            // attached it.
            if (subscriber != null) {
                removeView(subscriber.getView());
            }
        } else {
            linear_low_internet_bg.setVisibility(View.GONE);
            img_low_internet.setVisibility(View.GONE);
            frame_multiple_avatar.setVisibility(View.GONE);
            if (subscriber != null)
                frame_multiple_avatar.setContentDescription(subscriber.getStream().getName() + " Video On");
            linearLayout.setBackgroundResource(R.drawable.bg_thumb_nail_1);
        }

        // Badge priority while online is active speaker, then teacher muted, then muted, then
        // camera off, then none; for example an online tile that is muted and has no video shows
        // the mute badge, not the camera-off one.
        if (isOnline) {
            if (isActiveSpeaker) {
                img_status.setVisibility(View.GONE);
                audio_meter.setVisibility(View.VISIBLE);
            } else if (isTeacherMuted) {
                img_status.setVisibility(View.VISIBLE);
                img_status.setBackgroundResource(R.drawable.bg_teacher_mic_mute);
                img_status.setImageResource(R.drawable.ic_mic_mute_self);
                if (subscriber != null)
                    img_status.setContentDescription(subscriber.getStream().getName() + " Teacher Muted");
                audio_meter.setVisibility(View.GONE);
            } else if (isMuted) {
                img_status.setVisibility(View.VISIBLE);
                img_status.setBackgroundResource(R.drawable.bg_mic_mute_self);
                img_status.setImageResource(R.drawable.ic_mic_mute_self);
                if (subscriber != null)
                    img_status.setContentDescription(subscriber.getStream().getName() + " Muted");
                audio_meter.setVisibility(View.GONE);
            } else if (!hasVideo) {
                img_status.setVisibility(View.VISIBLE);
                img_status.setBackgroundResource(R.drawable.bg_mic_mute_self);
                img_status.setImageResource(R.drawable.ic_videocam_off);
                if (subscriber != null)
                    img_status.setContentDescription(subscriber.getStream().getName() + " Un Muted");
                audio_meter.setVisibility(View.GONE);
            } else {
                img_status.setVisibility(View.GONE);
                img_status.setContentDescription("");
                audio_meter.setVisibility(View.GONE);
            }
            linear_offline.setVisibility(View.INVISIBLE);
            linear_online.setVisibility(View.VISIBLE);
        } else {
            img_status.setVisibility(View.GONE);
            audio_meter.setVisibility(View.GONE);
            linear_offline.setVisibility(View.VISIBLE);
            linear_online.setVisibility(View.INVISIBLE);
        }
        updateBreakoutColor();
    }

    public void updateBreakoutColor() {
        // The band appears only when an id has been set, the tile is in multi-user mode and a
        // breakout is running.
        if (id != null && !id.equalsIgnoreCase("") && isInMultiUser() && BreakOutHelper.getInstance().isBreakoutStarted()) {
            int roomId = BreakOutHelper.getInstance().userWithRoom.get(id);
            // A negative room id, or a room not currently in breakout, hides the band.
            if (roomId < 0 || !BreakOutHelper.getInstance().isRoomInBreakout(roomId)) {
                frame_breakout.setVisibility(View.INVISIBLE);
            } else {
                frame_breakout.setVisibility(View.VISIBLE);
                // roomId indexes Const.BREAK_OUT_ROOM_COLOR, so it must be within that array, and
                // the entry must be a colour string that Color.parseColor accepts.
                int breakOutColor = Color.parseColor(Const.BREAK_OUT_ROOM_COLOR[roomId]);
                breakoutColor.setBackgroundColor(breakOutColor);
                breakoutShadow.setBackgroundTintList(ColorStateList.valueOf(breakOutColor));
            }
        } else {
            frame_breakout.setVisibility(View.INVISIBLE);
        }
    }

    public boolean isInMultiUser() {
        return isInMultiUser;
    }

    public void setInMultiUser(boolean inMultiUser) {
        this.isInMultiUser = inMultiUser;
    }

    private void getAttrValues(Context context, AttributeSet attrs) {
        TypedArray arr = context.obtainStyledAttributes(attrs, R.styleable.VideoView);
        // Without the attribute type stays MUS_STUDENT.
        if (arr.hasValue(R.styleable.VideoView_videoType))
            type = arr.getInt(R.styleable.VideoView_videoType, MUS_STUDENT);
        // Recycling returns the TypedArray to the framework, so it must not be read after this.
        arr.recycle();
    }

    private void changeViewType() {
        // Sets online and offline panel padding in dp (left, top, right, bottom): student
        // 20/16/20/24, teacher 10 on every side, breakout 20/17/20/17.
        switch (type) {
            case MUS_STUDENT:
                linear_offline.setPadding(convertDpToPixel(20, getContext()), convertDpToPixel(16, getContext()), convertDpToPixel(20, getContext()), convertDpToPixel(24, getContext()));
                linear_online.setPadding(convertDpToPixel(20, getContext()), convertDpToPixel(16, getContext()), convertDpToPixel(20, getContext()), convertDpToPixel(24, getContext()));
                break;
            case MUS_TEACHER:
                linear_offline.setPadding(convertDpToPixel(10, getContext()), convertDpToPixel(10, getContext()), convertDpToPixel(10, getContext()), convertDpToPixel(10, getContext()));
                linear_online.setPadding(convertDpToPixel(10, getContext()), convertDpToPixel(10, getContext()), convertDpToPixel(10, getContext()), convertDpToPixel(10, getContext()));
                break;
            case BREAKOUT:
                linear_offline.setPadding(convertDpToPixel(20, getContext()), convertDpToPixel(17, getContext()), convertDpToPixel(20, getContext()), convertDpToPixel(17, getContext()));
                linear_online.setPadding(convertDpToPixel(20, getContext()), convertDpToPixel(17, getContext()), convertDpToPixel(20, getContext()), convertDpToPixel(17, getContext()));
                break;
        }
    }

    /**
     * Scales by densityDpi / 160 and truncates toward zero; for example 20 dp at 480 dpi gives 20
     * × 3 = 60 px, and 17 dp at 420 dpi gives 44.625, returned as 44.
     */
    public int convertDpToPixel(float dp, Context context) {
        Resources resources = context.getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return (int) px;
    }
}
