// Stand-in for the mobile ads service, which is not rebuilt here: it fetches nothing and, once a
// request is loaded, shows a plain band with the word Ad where the banner goes.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        setBackgroundColor(Color.rgb(255, 204, 0));
        setTextColor(Color.BLACK);
        setGravity(Gravity.CENTER);
        setPadding(0, 24, 0, 24);
        setText("Ad");
    }

    /** Nothing is fetched or played, so there is nothing to pause. */
    public void pause() {
    }

    /** Nothing was paused, so there is nothing to resume. */
    public void resume() {
    }

    public void destroy() {
        setText(null);
        setBackground(null);
    }
}
