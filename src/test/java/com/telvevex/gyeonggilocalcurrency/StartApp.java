/*
 * Runs the app's launch under Robolectric with native graphics. The loading activity is built and
 * the main looper is advanced. The Intent that activity started then opens the main screen. That
 * screen is drawn to a PNG and its visible texts are collected by a recursive walk of the view
 * tree.
 */
package com.telvevex.gyeonggilocalcurrency;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

/**
 * Starts the app as its launcher does (README: the start command): LoadingActivity's timer hands
 * over to MainSubActivity, whose screen is saved to target/main-screen.png and printed.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h1500dp")
public class StartApp {

    @Test
    public void start() throws Exception {
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // The clock moves 3.1 virtual seconds; if the timer has not fired by then,
        // getNextStartedActivity returns null.
        ShadowLooper.idleMainLooper(3100, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(loading).getNextStartedActivity();

        MainSubActivity main = Robolectric.buildActivity(MainSubActivity.class, next).setup().get();
        for (int i = 0; i < 30; i++) { // lets the notice request at start finish
            // Real sleeps give work on other threads time to finish, and each idle runs what they
            // posted back; 30 rounds wait about 3 s in all.
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }

        View root = main.getWindow().getDecorView();
        // The size comes from the w411dp-h1500dp qualifiers after setup's layout; a zero width or
        // height would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so a missing target folder throws
        // FileNotFoundException.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        System.out.println("Action bar: " + main.getSupportActionBar().getTitle() + " / " + main.getSupportActionBar().getSubtitle());
        StringBuilder shown = new StringBuilder();
        print(root, shown);
        System.out.println("Screen:" + shown);
        System.out.println("Picture: target/main-screen.png");
    }

    /**
     * Depth-first, parent before children; a view that is not VISIBLE is skipped with its whole
     * subtree, and empty texts add nothing, giving e.g. " [A] [B]".
     */
    private static void print(View view, StringBuilder shown) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            shown.append(" [").append(((TextView) view).getText()).append(']');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), shown);
            }
        }
    }
}
