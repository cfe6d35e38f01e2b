// Stand-in for the MaterialShowcaseView library: a one-time hint shown as a plain overlay over the
// activity (mask colour, content text, and a dismiss text that closes it); the target is not
// highlighted. With singleUse(id), SharedPreferences remember that the hint was shown.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

public class MaterialShowcaseView extends FrameLayout {
    private static final String PREFS_NAME = "material_showcaseview_prefs";

    private CharSequence contentText = "";
    private CharSequence dismissText = "";
    private int delay;
    private int maskColour = 0xDD000000;
    private int dismissTextColor = Color.WHITE;
    private String singleUseId;

    public MaterialShowcaseView(Context context) {
        super(context);
    }

    private void show(final Activity activity) {
        final SharedPreferences prefs = activity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        final String key = "status_" + singleUseId;
        if (singleUseId != null && prefs.getBoolean(key, false)) {
            return;
        }
        setBackgroundColor(maskColour);
        setClickable(true);
        LinearLayout box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setGravity(Gravity.CENTER_HORIZONTAL);
        int padding = (int) (24 * getResources().getDisplayMetrics().density);
        box.setPadding(padding, padding, padding, padding);
        TextView content = new TextView(activity);
        content.setText(contentText);
        content.setTextColor(Color.WHITE);
        content.setTextSize(18);
        box.addView(content);
        TextView dismiss = new TextView(activity);
        dismiss.setText(dismissText);
        dismiss.setTextColor(dismissTextColor);
        dismiss.setTypeface(Typeface.DEFAULT_BOLD);
        dismiss.setPadding(0, padding, 0, 0);
        dismiss.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewGroup) getParent()).removeView(MaterialShowcaseView.this);
            }
        });
        box.addView(dismiss);
        addView(box, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        activity.getWindow().getDecorView().postDelayed(new Runnable() {
            @Override
            public void run() {
                ((ViewGroup) activity.getWindow().getDecorView()).addView(MaterialShowcaseView.this,
                        new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
                if (singleUseId != null) {
                    prefs.edit().putBoolean(key, true).apply();
                }
            }
        }, delay);
    }

    public static class Builder {
        private final Activity activity;
        private final MaterialShowcaseView view;

        public Builder(Activity activity) {
            this.activity = activity;
            view = new MaterialShowcaseView(activity);
        }

        /**
         * The target is ignored and never stored, so nothing is drawn around it; the library cuts
         * a hole in the mask around that view and places the text near it.
         */
        public Builder setTarget(View target) {
            return this;
        }

        public Builder setContentText(CharSequence text) {
            view.contentText = text;
            return this;
        }

        public Builder setDismissText(CharSequence text) {
            view.dismissText = text;
            return this;
        }

        public Builder setDelay(int delayInMillis) {
            view.delay = delayInMillis;
            return this;
        }

        public Builder setMaskColour(int colour) {
            view.maskColour = colour;
            return this;
        }

        public Builder setDismissTextColor(int colour) {
            view.dismissTextColor = colour;
            return this;
        }

        public Builder singleUse(String showcaseId) {
            view.singleUseId = showcaseId;
            return this;
        }

        public MaterialShowcaseView show() {
            view.show(activity);
            return view;
        }
    }
}
