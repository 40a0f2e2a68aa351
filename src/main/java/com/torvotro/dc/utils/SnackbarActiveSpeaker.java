/*
 * Builds an indefinite Snackbar whose default text is hidden and whose content is replaced by a
 * custom layout with an image, an audio meter and a text label. The constructor finishes all
 * setup, after which callers show or hide the bar, set its text and feed volume levels to the
 * meter.
 */
package com.torvotro.dc.utils;

import android.app.Activity;
import android.graphics.Typeface;
import android.support.design.widget.Snackbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvotro.dc.R;

public class SnackbarActiveSpeaker {
    private Activity activity;
    private TextView textView;
    private  Snackbar snackbar;
    private ImageView imageView;
    private AudioMeter audioMeter;

    private static String TAG = SnackbarActiveSpeaker.class.getSimpleName();
    public SnackbarActiveSpeaker(View view, Activity activity) {
        this.activity = activity;
        init(view, activity);
    }

    private void init(View view, Activity context) {
        // LENGTH_INDEFINITE keeps the bar visible until hide() dismisses it.
        snackbar = Snackbar.make(view, "", Snackbar.LENGTH_INDEFINITE);

        Snackbar.SnackbarLayout snackbarLayout = (Snackbar.SnackbarLayout) snackbar.getView();
        TextView textViewSnackbar = (TextView) snackbarLayout.findViewById(R.id.snackbar_text);
        // The built-in message is hidden rather than removed, so it still takes up space while the
        // inflated layout draws the visible content.
        textViewSnackbar.setVisibility(View.INVISIBLE);
        snackbarLayout.setPadding(0, 0, 0, 0);
        LayoutInflater inflater = context.getLayoutInflater();
        // Passing snackbarLayout as the root attaches the inflated views to the bar, and the
        // returned root is searched for the custom widgets.
        View snackView = inflater.inflate(R.layout.snackbar_active_speaker, snackbarLayout);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) snackbarLayout.getLayoutParams();
        params.gravity = Gravity.CENTER_HORIZONTAL;
        // This second assignment replaces the first one, so the effective gravity is TOP.
        params.gravity = Gravity.TOP;
        snackbarLayout.setLayoutParams(params);
        imageView = (ImageView) snackView.findViewById(R.id.img_snackbar);
        audioMeter = (AudioMeter) snackView.findViewById(R.id.audio_meter);

        textView = (TextView) snackView.findViewById(R.id.txt_snackbar);
        // The font is loaded from assets on every construction and applies only to the custom
        // label.
        Typeface face=Typeface.createFromAsset(context.getAssets(), "fonts/proximanova_reg.ttf");
        textView.setTypeface(face);
    }

    public boolean isShown() {
        return snackbar.isShown();
    }
    public void show() {
        snackbar.show();
    }
    public void hide() {
        snackbar.dismiss();
    }
    public void setText(String str) {
        textView.setText(str);
    }
    public void setAudioMeterValue(float volume) {
        // Passes the volume straight to the meter with no scaling or clamping here.
        audioMeter.setAudioLevel(volume);
    }
}
