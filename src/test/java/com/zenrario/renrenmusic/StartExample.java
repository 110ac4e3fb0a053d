/*
 * Runs the whole start from one test method, stepping the main looper with pass() between screens
 * and recording each screen with show(). The policy and welcome dialogs are taken from
 * Robolectric's latest shown dialog, the tabs are changed through the bottom bar, and the
 * how-to-play screen is built from the intent the click recorded. Native graphics mode is needed
 * because show() draws real pixels into a bitmap before encoding it as PNG.
 */
package com.zenrario.renrenmusic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.zenrario.renrenmusic.modules.music.HowToPlayActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;

/**
 * The program's start, as the README runs it: the host's part only. The stand-in server is up (TestServer),
 * the real application and MainActivity start, the first-run policy is agreed, each tab is shown, then the
 * how-to-play screen; what a screen shows is printed and a PNG of it saved under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class StartExample {

    @Test
    public void start() throws IOException {
        // The base URL start() returns is printed.
        System.out.println("server: " + TestServer.start());
        // Every song opened by the player gets a 30 000 ms duration.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Three seconds of looper time for start-up requests and for the policy dialog to appear.
        pass(3000);
        // At this point the policy dialog is taken to be the latest one shown.
        Dialog policy = ShadowDialog.getLatestDialog();
        show("policy", policy.getWindow().getDecorView());
        policy.findViewById(R.id.agreeButton).performClick();
        pass(3000);
        Dialog welcome = ShadowDialog.getLatestDialog();
        // A welcome dialog may not appear; only a latest dialog that is not the policy and is
        // still showing counts as one.
        if (welcome != null && welcome != policy && welcome.isShowing()) {
            show("welcome", welcome.getWindow().getDecorView());
            welcome.dismiss();
        }
        BottomNavigationView tabs = main.findViewById(R.id.bottomNavigationView);
        // items and names are parallel: the same index gives a tab and the file name of its
        // picture.
        int[] items = {R.id.navigation_music, R.id.navigation_rank, R.id.navigation_task, R.id.navigation_me};
        String[] names = {"music", "rank", "task", "me"};
        for (int i = 0; i < items.length; i++) {
            tabs.setSelectedItemId(items[i]);
            // Drawing while time passes lets the pager's scroll finish before the screen is
            // captured.
            pass(2000, main.getWindow().getDecorView());
            show(names[i], main.getWindow().getDecorView());
        }
        // Returns to the music tab before clicking howToPlayLayout.
        tabs.setSelectedItemId(R.id.navigation_music);
        pass(2000, main.getWindow().getDecorView());
        main.findViewById(R.id.howToPlayLayout).performClick();
        // The click only records the intent; building an activity from it renders the how-to-play
        // screen.
        show("how_to_play", Robolectric.buildActivity(HowToPlayActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get().getWindow().getDecorView());
    }

    /**
     * No view is drawn while this time passes.
     */
    private static void pass(long millis) {
        pass(millis, null);
    }

    /** Lets time pass; drawing the screen on the way lets its scrolling (the pager's) go on as on a device. */
    private static void pass(long millis, View screen) {
        // Steps of 100 ms; 2000 ms gives 20 steps, and a length that is not a multiple rounds up,
        // e.g. 250 gives 3 steps, 300 ms.
        for (long t = 0; t < millis; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            if (screen != null) {
                // A bitmap the screen's size is drawn into and dropped each step; the screen must
                // already be laid out, since createBitmap rejects a zero width or height.
                screen.draw(new Canvas(Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888)));
            }
            try {
                // A short real sleep gives other threads time to post to the looper.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static void show(String name, View root) throws IOException {
        StringBuilder text = new StringBuilder();
        collect(root, text);
        // Each text already starts with its own newline and indent, so the header comes right
        // before the list.
        System.out.println("== " + name + " ==" + text);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File file = new File("target/screens/" + name + ".png");
        // Creates target/screens under the working directory if it is missing.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + file);
    }

    private static void collect(View view, StringBuilder text) {
        // A view with no visible part is skipped together with all its children, so texts of
        // hidden views stay out of the list.
        if (!view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Newlines inside a text become spaces so each text stays on one printed line.
            text.append("\n  ").append(((TextView) view).getText().toString().replace('\n', ' '));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }
}
