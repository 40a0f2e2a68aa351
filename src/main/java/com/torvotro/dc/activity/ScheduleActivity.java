/*
 * Sets no layout; on creation it only reports the schedule screen to analytics.
 */
package com.torvotro.dc.activity;

import android.app.Activity;
import android.os.Bundle;

import com.torvotro.dc.utils.Analytics;

public class ScheduleActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Analytics.getInstance().sendScreenName(this, Analytics.SCREEN_SCHEDULE);
    }
}
