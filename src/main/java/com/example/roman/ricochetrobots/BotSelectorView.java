/*
 * A round toggle button for choosing one robot. It reads its colour and robot id from XML
 * attributes. Clicking it while it is off clears every selector the hosting GameActivity lists,
 * then stores this robot's id as the board's selected bot. Clicking it while it is on stores -1
 * instead. It draws a filled ring when selected and a smaller filled disc otherwise, both sized
 * from the button.
 */
package com.example.roman.ricochetrobots;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;
import android.view.View;

public class BotSelectorView extends AppCompatButton implements View.OnClickListener{
    /**
     * Drives onDraw; setSelected below replaces the framework method without calling it, so this
     * field is the only selection state the drawing uses.
     */
    boolean isSelected = false;
    int botColor;
    private int botId;
    private static float phi = 1.618f;

    public BotSelectorView(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.BotSelectorView,
                0, 0);

        try {
            // Both attributes fall back to 0 when absent, so a selector without botId selects
            // robot 0; the finally block recycles the array even if a read throws.
            botColor = a.getColor(R.styleable.BotSelectorView_botColor, 0);
            botId = a.getInt(R.styleable.BotSelectorView_botId, 0);
        } finally {
            a.recycle();
        }

        init();

        int[] attribute = new int[] { R.attr.selectableItemBackground };
        TypedArray array = context.obtainStyledAttributes(attribute);
        int backgroundResource = array.getResourceId(0, 0);
        setBackgroundResource(backgroundResource);
        array.recycle();
    }

    private void init(){
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // When turning on, every listed selector, this one included, is cleared and redrawn first,
        // and only then does the flip below set this one to true.
        if (!isSelected) {
            for (BotSelectorView otherSelector : getActivity().getSelectorViews()) {
                otherSelector.setSelected(false);
            }
            getActivity().getGamestate().getBoardstate().setSelectedBot(botId);
        }
        else {
            getActivity().getGamestate().getBoardstate().setSelectedBot(-1);
        }
        isSelected = !isSelected;
    }

    @Override
    public void setSelected(boolean s) {
        isSelected = s;
        invalidate();
    }

    private GameActivity getActivity() {
        return (GameActivity) getContext();
    }

    private Paint cPaint = new Paint();
    @Override
    protected void onDraw(Canvas canvas) {
        float size = Math.min(getWidth(), getHeight());
        float x_center = getWidth()/2;
        float y_center = getHeight()/2;
        // The outer radius is a third of the shorter side and the inner one that divided by phi; a
        // 90 px button gives 30 and about 18.5.
        float radius_outer = (size/2)*2/3;
        float radius_inner = radius_outer/phi;

        cPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        cPaint.setColor(botColor);
        if (isSelected){
            canvas.drawCircle(x_center, y_center, radius_outer, cPaint);
            cPaint.setColor(getResources().getColor(R.color.background));
            canvas.drawCircle(x_center, y_center, radius_inner, cPaint);
        }
        else {
            canvas.drawCircle(x_center, y_center, radius_inner, cPaint);
        }
    }
}
