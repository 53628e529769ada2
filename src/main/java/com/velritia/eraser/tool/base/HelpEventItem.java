/*
 * Plain data holder for one scripted help event: a motion event code, target view, coordinates,
 * duration, position and a flag. All fields are public and set by the constructor.
 */
package com.velritia.eraser.tool.base;

import android.graphics.PointF;
import android.view.View;

public class HelpEventItem {
    public int motionEvent;
    public View view;
    public float x;
    public float y;
    public int eventDuration;
    public PointF position;
    public boolean changeActive;

    public HelpEventItem(int motionEvent, View view, float x, float y, int eventDuration, PointF position, boolean changeActive) {
        this.motionEvent = motionEvent;
        this.view = view;
        this.x = x;
        this.y = y;
        this.eventDuration = eventDuration;
        this.position = position;
        this.changeActive = changeActive;
    }
}
