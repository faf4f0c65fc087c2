/*
 * Draws a round pad and a draggable knob. Each touch position becomes one of eight motion codes,
 * chosen by its clockwise angle from straight up. The listener is called only when that code
 * changes, so a steady drag sends one command rather than one per move event. Lifting, cancelling
 * or coming back into the centre dead zone sends the stop code.
 */
package com.by.happydogup.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.by.happydogup.bean.CmdConstant;

/**
 * A joystick: the finger drags a knob across a round pad. While the knob is held off the centre the
 * listener hears its direction (CmdConstant's motion codes, one of eight); when it comes back to
 * the centre or is let go, the stop code.
 */
public class RemoteControlView extends View {

    /**
     * The eight 45-degree sectors, clockwise from straight up (forward).
     */
    private static final int[] DIRECTIONS = {CmdConstant.APP_CMD_LINE_F, CmdConstant.APP_CMD_F_RIGHT,
            CmdConstant.APP_CMD_CYCLE_R, CmdConstant.APP_CMD_R_RIGHT, CmdConstant.APP_CMD_LINE_R,
            CmdConstant.APP_CMD_R_LEFT, CmdConstant.APP_CMD_CYCLE_L, CmdConstant.APP_CMD_F_LEFT};

    private final Paint mPadPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mKnobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private RemoteListener mRemoteListener;
    private float mKnobX;
    private float mKnobY;
    /**
     * The direction last reported, 0 while the knob rests.
     */
    private int mDirection;

    public interface RemoteListener {
        void onRemoteListener(int i);
    }

    public RemoteControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mPadPaint.setColor(Color.parseColor("#E0E0E0"));
        mKnobPaint.setColor(Color.parseColor("#1E88E5"));
    }

    public void setRemoteListener(RemoteListener remoteListener) {
        mRemoteListener = remoteListener;
    }

    private float radius() {
        return Math.min(getWidth(), getHeight()) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float r = radius();
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r * 0.9f, mPadPaint);
        canvas.drawCircle(getWidth() / 2f + mKnobX, getHeight() / 2f + mKnobY, r / 3, mKnobPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                float dx = event.getX() - getWidth() / 2f;
                float dy = event.getY() - getHeight() / 2f;
                float distance = (float) Math.hypot(dx, dy);
                // The knob is held within two thirds of the radius; with its own radius of r/3,
                // its edge never leaves the view.
                float max = radius() * 2 / 3;
                float scale = distance > max ? max / distance : 1;
                mKnobX = dx * scale;
                mKnobY = dy * scale;
                // This is the dead zone: within a quarter of the radius the knob counts as
                // resting, so a radius of 300 px gives 75 px.
                if (distance < radius() / 4) {
                    report(0);
                } else {
                    // atan2(dx, -dy) is 0 straight up and 90 to the right, because screen y grows
                    // downward; adding 360 keeps the angle positive. A touch to the right gives
                    // 450 / 45 = 10, and 10 % 8 = 2, the third sector; each sector covers 22.5
                    // degrees on either side of its centre.
                    double angle = Math.toDegrees(Math.atan2(dx, -dy)) + 360;
                    report(DIRECTIONS[(int) Math.round(angle / 45) % 8]);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mKnobX = 0;
                mKnobY = 0;
                report(0);
                break;
        }
        invalidate();
        // Returning true keeps this view receiving the rest of the gesture.
        return true;
    }

    private void report(int direction) {
        // mDirection starts at 0, so a first touch in the dead zone, or a lift while the knob
        // rests, sends nothing.
        if (direction == mDirection) {
            return;
        }
        mDirection = direction;
        if (mRemoteListener != null) {
            mRemoteListener.onRemoteListener(direction == 0 ? CmdConstant.APP_CMD_STOP : direction);
        }
    }
}
