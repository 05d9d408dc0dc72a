/*
 * Builds a round button background from the app's green: a filled oval, set behind the view's
 * image, that turns a darker shade while pressed.
 */
package com.dorvovan.myrecipes.classes;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dorvovan.myrecipes.R;

/**
 * A round green button showing its image in the middle; darker while pressed.
 */
public class CircleButton extends ImageView {

    public CircleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        int color = ContextCompat.getColor(context, R.color.my_green);
        StateListDrawable background = new StateListDrawable();
        // StateListDrawable uses the first state set that matches, and the empty set matches every
        // state, so the pressed circle must be added before it. Each channel is scaled to three
        // quarters with integer division, e.g. 200 becomes 150.
        background.addState(new int[]{android.R.attr.state_pressed},
                circle(Color.rgb(Color.red(color) * 3 / 4, Color.green(color) * 3 / 4, Color.blue(color) * 3 / 4)));
        background.addState(new int[0], circle(color));
        setBackground(background);
    }

    private static ShapeDrawable circle(int color) {
        ShapeDrawable circle = new ShapeDrawable(new OvalShape());
        circle.getPaint().setColor(color);
        return circle;
    }
}
