/*
 * Builds a small modal loading dialog entirely in code: a large spinning progress bar with a white
 * "Loading Ads..." label below it. The constructor removes the title bar, then initViewDialog lays
 * out both views in a relative layout sized through dptopx and sets it as the content.
 */
package com.zensatec.craftblock35;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class DialogLoading extends Dialog {
    private RelativeLayout rootView;
    private ProgressBar progress;
    private TextView txtLoad;
    Context context;

    public DialogLoading(Context context) {
        super(context, android.R.style.Theme_Dialog);
        this.context = context;
        // requestFeature must come before setContentView in initViewDialog, or it throws.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        initViewDialog(context);
    }

    /**
     * Converts dp to whole pixels using the screen density; for example, 40 dp at density 2.0
     * becomes 80 px.
     */
    private int dptopx(int dp) {
        Resources r = context.getResources();

        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp,
                r.getDisplayMetrics()
        ));
    }

    private void initViewDialog(Context context) {
        // Any failure here is swallowed, and if it happens before setContentView the dialog shows
        // with no content.
        try {
            rootView = new RelativeLayout(context);
            ViewGroup.LayoutParams paramsroot = new ViewGroup.LayoutParams(dptopx(40), dptopx(40));
            rootView.setLayoutParams(paramsroot);

            progress = new ProgressBar(context, null, android.R.attr.progressBarStyleLarge);
            RelativeLayout.LayoutParams paramprogress = new RelativeLayout.LayoutParams(dptopx(41), dptopx(41));
            paramprogress.addRule(RelativeLayout.CENTER_HORIZONTAL);
            progress.setLayoutParams(paramprogress);
            // The label's BELOW rule refers to this id 11, so the two must change together.
            progress.setId(11);
            rootView.addView(progress);

            txtLoad = new TextView(context);
            RelativeLayout.LayoutParams paramstxtLoad = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            paramstxtLoad.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            paramstxtLoad.addRule(RelativeLayout.BELOW, 11);
            paramstxtLoad.setMargins(0, dptopx(5), 0, 0);
            txtLoad.setLayoutParams(paramstxtLoad);
            txtLoad.setText("Loading Ads...");
            txtLoad.setTextColor(Color.parseColor("#FFFFFF"));
            txtLoad.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            rootView.addView(txtLoad);
            setContentView(rootView);
        } catch (Exception ignored) {
        }
    }
}
