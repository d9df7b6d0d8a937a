/*
 * Holds the toggle button reference that Main looks up once in onCreate.
 */
package com.daltavik.lanterna.holder;

import android.widget.ImageButton;

public class ViewHolder {
    public ImageButton mButton;
}
