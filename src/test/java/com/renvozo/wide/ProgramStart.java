package com.renvozo.wide;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.SurfaceTexture;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.renvozo.library.avplayer.render.TextureRenderView;
import com.renvozo.wide.community.ui.welcome.WelcomeActivity;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the program under Robolectric, its host here: the Application comes from the manifest,
 * the launcher intent is sent, the main looper runs, and each activity that the app starts is
 * followed. For each screen it prints the activity and the texts shown, and saves a PNG of it in
 * target/screens.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgramStart {

    @Test
    public void start() throws Exception {
        com.renvozo.wide.stubserver.CommunityServer.start();
        com.renvozo.mtplayer.Mp4Info.install();
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        File dir = new File("target/screens");
        dir.mkdirs();
        for (int i = 0; i < 10 && intent != null; i++) {
            Class<? extends Activity> cls =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            // lets the screen's first requests to the stand-ins come back
            for (int k = 0; k < 20; k++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
            show(activity, new File(dir, i + "-" + cls.getSimpleName() + ".png"));
            if (activity instanceof WelcomeActivity) {
                walkWelcome(activity, new File(dir, i + "-" + cls.getSimpleName() + "-playing.png"));
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            intent = shadowOf(app).getNextStartedActivity();
            if (intent != null && intent.getComponent() == null) {
                intent.setComponent(intent.resolveActivity(app.getPackageManager()));
            }
        }
        System.out.println("[start] no further activity started");
    }

    /** After the intro, taps enter, gives the player a surface, lets it play a moment, then skips. */
    static void walkWelcome(Activity activity, File png) throws Exception {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        activity.findViewById(unnamed.R.id.view_enter_welcome_community).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        TextureRenderView player = activity.findViewById(unnamed.R.id.trv_player_welcome_community);
        player.onSurfaceTextureAvailable(new SurfaceTexture(false), player.getWidth(), player.getHeight());
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        show(activity, png);
        activity.findViewById(unnamed.R.id.tv_skip_welcome_community).performClick();
    }

    static void show(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("[start] screen " + activity.getClass().getName() + " texts=" + texts);
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("[start] saved " + png.getPath());
        }
    }

    static void collectTexts(View view, List<String> texts) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
