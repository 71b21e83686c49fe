/*
 * Creates, without showing, a dialog whose progress_dialog layout has its large icon spinning
 * continuously; showing and dismissing it is up to the caller.
 */
package com.garvotia.android.deliveryhub.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

import com.garvotia.android.deliveryhub.R;

public class ProgressDialogBuilder {

    public static Dialog makeDialog(final Context ctx){
        LayoutInflater inflater = (LayoutInflater)ctx.getSystemService
                (Activity.LAYOUT_INFLATER_SERVICE);

        View layout = inflater.inflate(R.layout.progress_dialog, null);
        ImageView bigIcon = (ImageView)layout.findViewById(R.id.progress_big_icon);
        // Begin rotating the icon
        final float pivot = 0.5f;
        // Pivots of 0.5 relative to the view itself put the rotation centre at the icon's middle,
        // so it spins in place from 0 to 360 degrees.
        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, pivot, Animation.RELATIVE_TO_SELF, pivot);
        // A linear interpolator keeps the speed constant so repeated turns join without easing;
        // each full turn lasts 1414 ms and repeats without end.
        rotate.setInterpolator(new LinearInterpolator());
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setDuration(1414);
        bigIcon.startAnimation(rotate);

        Dialog dialog = new Dialog(ctx, R.style.OrderHubProgressDialog);
        dialog.setContentView(layout);
        return dialog;

    }

}
