package com.torvotro.dc.guide;

import android.view.View;

class GuideActivity$1 implements View.OnClickListener {
    final /* synthetic */ GuideActivity this$0;

    GuideActivity$1(GuideActivity activity) {
        this.this$0 = activity;
    }

    public void onClick(View view) {
        // Dashboard entry just pops back; otherwise the spinner is shown before leaving for home.
        if (this.this$0.fromDashboard) {
            this.this$0.onBackPressed();
        } else {
            this.this$0.progressBar.setVisibility(0);
            this.this$0.launchHomeScreen();
        }

    }
}
