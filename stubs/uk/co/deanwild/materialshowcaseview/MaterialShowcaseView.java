// Stand-in for the tutorial library uk.co.deanwild.materialshowcaseview, which no registry
// reachable here serves: only the members that GameActivity calls, written from those calls.
package uk.co.deanwild.materialshowcaseview;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * One tutorial step: a dim layer over the activity's content with a text and a dismiss button,
 * marking its target with a circle, a rectangle or nothing.
 */
public class MaterialShowcaseView extends FrameLayout {
    private static final int CIRCLE = 0, RECTANGLE = 1, NO_SHAPE = 2;

    private View target;
    private int shape = CIRCLE;
    private long delay = -1; // -1: the sequence's delay
    private boolean dismissOnTouch = false;
    private Runnable onDismissed;

    private final LinearLayout box;
    private final TextView contentView;
    private final Button dismissButton;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private MaterialShowcaseView(Activity activity) {
        super(activity);
        setWillNotDraw(false);
        setBackgroundColor(0xCC000000);
        // Clickable, so that the game under the step takes no touches while it shows.
        setClickable(true);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dismissOnTouch) {
                    dismiss();
                }
            }
        });

        contentView = new TextView(activity);
        contentView.setTextColor(Color.WHITE);
        contentView.setTextSize(20);
        dismissButton = new Button(activity);
        dismissButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        box = new LinearLayout(activity);
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(48, 48, 48, 48);
        box.addView(contentView);
        box.addView(dismissButton, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8);
    }

    /**
     * After the delay, adds this step over the activity's content; onDismissed runs once it is
     * dismissed.
     */
    void show(final Activity activity, long sequenceDelay, Runnable onDismissed) {
        this.onDismissed = onDismissed;
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
                // The text goes to the half of the screen that the target leaves free.
                int[] location = new int[2];
                target.getLocationInWindow(location);
                boolean targetInUpperHalf = location[1] + target.getHeight() / 2 < content.getHeight() / 2;
                addView(box, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,
                        targetInUpperHalf ? Gravity.BOTTOM : Gravity.TOP));
                // The step appears at once in this stub, where the library fades it in.
                content.addView(MaterialShowcaseView.this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
        }, delay >= 0 ? delay : sequenceDelay);
    }

    private void dismiss() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
            onDismissed.run();
        }
    }

    /**
     * This stub outlines the target in white; the library instead cuts a clear hole in the dim
     * layer over it.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (shape == NO_SHAPE) {
            return;
        }
        int[] targetLocation = new int[2];
        int[] ownLocation = new int[2];
        target.getLocationInWindow(targetLocation);
        getLocationInWindow(ownLocation);
        float left = targetLocation[0] - ownLocation[0];
        float top = targetLocation[1] - ownLocation[1];
        if (shape == RECTANGLE) {
            canvas.drawRect(left, top, left + target.getWidth(), top + target.getHeight(), paint);
        } else {
            canvas.drawCircle(left + target.getWidth() / 2f, top + target.getHeight() / 2f,
                    Math.max(target.getWidth(), target.getHeight()) / 2f, paint);
        }
    }

    public static class Builder {
        private final MaterialShowcaseView view;

        public Builder(Activity activity) {
            view = new MaterialShowcaseView(activity);
        }

        public Builder setTarget(View target) {
            view.target = target;
            return this;
        }

        public Builder withRectangleShape() {
            view.shape = RECTANGLE;
            return this;
        }

        /**
         * GameActivity's calls do not tell what the flag changes, so it asks for a rectangle too.
         */
        public Builder withRectangleShape(boolean flag) {
            // The flag is ignored in this stub; in the library, true stretches the rectangle
            // across the full width.
            return withRectangleShape();
        }

        public Builder withoutShape() {
            view.shape = NO_SHAPE;
            return this;
        }

        public Builder setDismissText(String dismissText) {
            view.dismissButton.setText(dismissText);
            return this;
        }

        public Builder setContentText(String contentText) {
            view.contentView.setText(contentText);
            return this;
        }

        public Builder setDelay(int delay) {
            view.delay = delay;
            return this;
        }

        public Builder setDismissOnTouch(boolean dismissOnTouch) {
            view.dismissOnTouch = dismissOnTouch;
            return this;
        }

        public MaterialShowcaseView build() {
            return view;
        }
    }
}
