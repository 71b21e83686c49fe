/*
 * Launches the app the way its host does and reports where the splash lands. land builds
 * WelcomeActivity, advances the clock past the splash and opens the activity it started; print
 * walks that screen's view tree for visible texts. The no-token landing must run before signIn,
 * because signing in stores the token that sends the next landing to the driver screen.
 */
package com.garvotia.android.deliveryhub;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garvotia.android.deliveryhub.activities.AuthenticationActivity;
import com.garvotia.android.deliveryhub.activities.DriverActivity;
import com.garvotia.android.deliveryhub.activities.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Runs the app as its host does, under Robolectric against the server stand-in (see README, Run):
 * Robolectric creates DeliveryHubApplication, its client is pointed at the stand-in, WelcomeActivity
 * starts and, after the splash, the screen it lands on is printed with its visible texts. With
 * -DsignIn=true the driver signs in first. In the test suite it checks both landings.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void landsOnSignInWithoutATokenAndOnTheDriverScreenWithOne() throws Exception {
        StandIn standIn = new StandIn();
        try {
            // Reads the system property; if it is unset, the value is false.
            boolean signIn = Boolean.getBoolean("signIn");
            // With signIn set, the token-less landing is skipped, so only the driver screen is
            // printed.
            Activity withoutToken = signIn ? null : land(standIn);
            Activity withToken = land(standIn.signIn());
            print(signIn ? withToken : withoutToken);
            if (!signIn) assertEquals(AuthenticationActivity.class, withoutToken.getClass());
            assertEquals(DriverActivity.class, withToken.getClass());
        } finally {
            // Stops the server even when an assertion fails.
            standIn.stop();
        }
    }

    /** Starts WelcomeActivity, waits out its splash and opens the screen it starts. */
    private static Activity land(StandIn standIn) {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Advances the looper clock two seconds so the splash's delayed start runs.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        Activity landed = StandIn.open(shadowOf(welcome).getNextStartedActivity());
        if (landed instanceof DriverActivity) {
            // The screen fetches the deliveries; tracking's first location report then fills its pages.
            standIn.awaitFetch();
            standIn.locationReply();
        }
        // Lets any remaining posted work settle before the texts are read.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        return landed;
    }

    private static void print(Activity activity) {
        List<String> texts = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), texts);
        System.out.println("Landed on " + activity.getClass().getSimpleName() + ", showing:\n  " + String.join("\n  ", texts));
    }

    private static void collect(View view, List<String> texts) {
        // On screen: not hidden, not clipped away (off-screen pager pages, the folded refresh header).
        Rect onScreen = new Rect();
        // The children of a skipped view are skipped too.
        if (!view.getGlobalVisibleRect(onScreen) || onScreen.height() < 2) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) texts.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            // Depth-first, so the texts appear in view-tree order.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) collect(((ViewGroup) view).getChildAt(i), texts);
        }
    }
}
