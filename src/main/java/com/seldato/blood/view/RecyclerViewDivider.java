/*
 * Draws separator lines between RecyclerView items as an ItemDecoration, with the theme's
 * listDivider as the default drawable. setDividerDrawable, setDividerColor and setDeviderHeight
 * change what is drawn and how thick it is. getItemOffsets reserves the space and onDraw paints
 * into it, and both branch on mOrientation, so they must stay in step. VERTICAL gives vertical
 * bars right of each item, and HORIZONTAL gives horizontal bars below it.
 */
package com.seldato.blood.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 功能：RecyclerView 分割线
 */

public class RecyclerViewDivider extends RecyclerView.ItemDecoration {

    /**
     * If the theme defines no listDivider, mDivider is null and only a paint from setDividerColor
     * draws anything.
     */
    private static final int[] ATTRS = new int[]{android.R.attr.listDivider};

    private int mOrientation;
    private Drawable mDivider;
    private int mDividerHeight = 2;
    /**
     * Null until setDividerColor is called; when both this and mDivider are set, the drawable is
     * drawn first and the colored rectangle over it.
     */
    private Paint mPaint;

    public RecyclerViewDivider(Context context, int orientation) {
        if (orientation != LinearLayoutManager.VERTICAL &&
                orientation != LinearLayoutManager.HORIZONTAL) {
            throw new IllegalArgumentException("请输入正确的参数！");
        }
        mOrientation = orientation;
        TypedArray ta = context.obtainStyledAttributes(ATTRS);
        mDivider = ta.getDrawable(0);
        ta.recycle();
    }

    /**
     * Later calls win: calling this after setDividerDrawable overrides the drawable's intrinsic
     * height, and the reverse order discards this value.
     */
    public void setDeviderHeight(int HeightPX) {
        mDividerHeight = HeightPX;
    }

    public void setDividerColor(int color) {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(color);
        mPaint.setStyle(Paint.Style.FILL);
    }

    public void setDividerDrawable(Context context, int drawableID) {
        mDivider = ContextCompat.getDrawable(context, drawableID);
        mDividerHeight = mDivider.getIntrinsicHeight();
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        // Reserves mDividerHeight pixels below every item, or right of it for vertical bars, the
        // last one included.
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            outRect.set(0, 0, mDividerHeight, 0);
        } else {
            outRect.set(0, 0, 0, mDividerHeight);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        if (mOrientation == LinearLayoutManager.VERTICAL) {
            drawVertical(c, parent);
        } else {
            drawHorizontal(c, parent);
        }
    }

    /**
     * Each bar spans the padded width and starts under the child's bottom margin; e.g. bottom 300,
     * bottomMargin 4 and height 2 give a bar from y 304 to 306. Only attached children are
     * visited.
     */
    private void drawHorizontal(Canvas c, RecyclerView parent) {
        int left = parent.getPaddingLeft();
        int right = parent.getMeasuredWidth() - parent.getPaddingRight();
        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + mDividerHeight;
            if (mDivider != null) {
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
            if (mPaint != null) {
                c.drawRect(left, top, right, bottom, mPaint);
            }
        }
    }

    /**
     * Same as drawHorizontal on the other axis; e.g. right 200, rightMargin 0 and height 2 give a
     * full-height bar from x 200 to 202.
     */
    private void drawVertical(Canvas c, RecyclerView parent) {
        final int top = parent.getPaddingTop();
        final int bottom = parent.getMeasuredHeight() - parent.getPaddingBottom();

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            final int left = child.getRight() + params.rightMargin;
            final int right = left + mDividerHeight;
            if (mDivider != null) {
                mDivider.setBounds(left, top, right, bottom);
                mDivider.draw(c);
            }
            if (mPaint != null) {
                c.drawRect(left, top, right, bottom, mPaint);
            }
        }
    }


}
