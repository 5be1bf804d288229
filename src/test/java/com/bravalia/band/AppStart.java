/*
 * Records the app's start-up screen by screen rather than checking anything. A fresh host launches
 * the splash screen; then each loop pass prints and captures the current screen, waits out any
 * running sync thread, and asks the host for the next activity. The loop ends when the app starts
 * no further activity within the wait. At that point any dialog still showing is captured as well.
 */
package com.bravalia.band;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bravalia.band.Util.SyncProgressActivity;
import com.bravalia.band.stubs.BandStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The app's start (not a test): installs the band stand-in, launches SKBSplashActivity, then creates
 * each activity the app starts in turn, printing each screen's class and visible texts and writing a
 * PNG of it under target/screens/, and stops when the app waits for the user.
 * Run: mvn -B -q test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

    /**
     * Counts the captures so the PNG names sort in the order the screens appeared.
     */
    private int shot;

    @Test
    public void start() throws IOException {
        new BandStandIn("VN0001", "1.0.3").install();
        AppHost host = new AppHost();
        Activity screen = host.launch(SKBSplashActivity.class);
        while (screen != null) {
            show(screen);
            // a sync screen works on its own until it starts the next screen or asks the user
            long wait = 3000;
            while (SyncProgressActivity.mSyncActivity != null && SyncProgressActivity.mSyncActivity.initRun != null
                    && SyncProgressActivity.mSyncActivity.initRun.isAlive()) {
                host.idle(100);
                wait = 100;
            }
            Activity next = host.next(wait);
            // With no new activity, the app may be asking the user through a dialog instead of a
            // screen, so the latest showing dialog is captured.
            if (next == null) {
                Dialog dialog = ShadowDialog.getLatestDialog();
                if (dialog != null && dialog.isShowing()) show(dialog.getWindow().getDecorView(), "dialog");
            }
            screen = next;
        }
        System.out.println("== the app waits for the user");
    }

    private void show(Activity screen) throws IOException {
        show(screen.getWindow().getDecorView(), screen.getClass().getName());
    }

    private void show(View root, String name) throws IOException {
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("== " + name);
        for (String t : texts) System.out.println("   " + t);
        // 720 x 1280 px is the configured 360 x 640 dp at xhdpi, whose density factor is 2.
        int w = 720, h = 1280;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // Without this fill, areas the window does not paint would be transparent in the PNG.
        bitmap.eraseColor(Color.WHITE);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // Files are named by capture number and simple class name, for example
        // 03-SKBMainActivity.png. For "dialog" there is no dot, so lastIndexOf gives -1 and the
        // whole name is kept.
        File file = new File(dir, String.format("%02d-%s.png", ++shot, name.substring(name.lastIndexOf('.') + 1)));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   -> " + file);
    }

    private static void collect(View v, List<String> texts) {
        // isShown is false for a hidden view and for every view under a hidden parent, so whole
        // hidden subtrees are skipped.
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) texts.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts);
        }
    }
}
