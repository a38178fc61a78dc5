package com.bralerix.inputmethod.keyboard.ui.view.emoji;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.android.inputmethod.latin.performance.PerformanceInfo;
import com.bralerix.inputmethod.keyboard.ui.extra.KeyboardViewHelper;

public class FunContainerLayout extends RelativeLayout {
    public FunContainerLayout(Context context) {
        super(context);
    }

    public FunContainerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FunContainerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Marks the end only after the children have drawn, so the measurement covers the whole
        // emoji drawing pass.
        super.dispatchDraw(canvas);
        PerformanceInfo.getInstance().markEmojiEnd();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's spec may be loose (the keyboard container wraps its content), so the
        // children are measured again below at the size this layout takes.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The parent's measure spec is ignored. A board width of 300 with padding 10 and 10 gives a
        // width of 320.
        int width = KeyboardViewHelper.getBoardWidth() + this.getPaddingLeft() + this.getPaddingRight();
        int height = KeyboardViewHelper.getTopHeight() + this.getPaddingTop() + this.getPaddingBottom();
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
