package com.renvozo.wide;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.renvozo.libmtsns.Weixin.PlatformWeixin;
import com.renvozo.library.account.activity.AccountSdkExtra;
import com.renvozo.library.account.activity.AccountSdkWebViewTransActivity;
import com.renvozo.library.avplayer.render.TextureRenderView;
import com.renvozo.standin.AnalyticsServer;
import com.renvozo.wide.community.ui.feed.FeedActivity;
import com.renvozo.wide.community.ui.login.LoginActivity;
import com.renvozo.wide.community.ui.welcome.WelcomeActivity;
import com.renvozo.wide.stubserver.CommunityServer;
import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import standin.AccountServer;
import unnamed.AccountHelper;
import unnamed.AccountWebFragment;

/**
 * Starts the program under Robolectric, its host here: the Application comes from the manifest,
 * the launcher intent is sent, the main looper runs, and each activity that the app starts is
 * followed. For each screen it prints the activity and the texts shown, and saves a PNG of it in
 * target/screens. From the feed it taps Messages, signs in on the sign-in screen that opens, and
 * taps Messages again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ProgramStart {

    @Test
    public void start() throws Exception {
        // Every stand-in the program reaches, behind one proxy setting: the community stand-in is
        // the JVM's http proxy and hands the account hosts to the account stand-in, the upload hosts
        // to the upload stand-in and the media hosts to the CDN stand-in; the analytics stand-in is
        // the https proxy.
        CommunityServer.start();
        AccountServer account = new AccountServer();
        account.start();
        // Links the account server to the community server, which forwards the account hosts to
        // it.
        CommunityServer.account = account;
        AnalyticsServer.start();
        com.renvozo.mtplayer.Mp4Info.install();
        // Frames come as the clock runs, so a screen's endless animation (the sign-in's spinner)
        // does not keep the looper busy for ever.
        ShadowChoreographer.setPaused(true);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).checkActivities(true); // as a device, only declared screens start
        // Null when the package has no launcher activity; the loop below then never runs.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        File dir = new File("target/screens");
        dir.mkdirs();
        Activity feed = null;
        // At most 10 screens, so screens that keep starting each other cannot loop forever; the
        // walk also stops when no activity was started.
        for (int i = 0; i < 10 && intent != null; i++) {
            // asSubclass throws ClassCastException if the named class is not an Activity.
            Class<? extends Activity> cls =
                    Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
            // lets the screen's first requests to the stand-ins come back
            for (int k = 0; k < 20; k++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            }
            // The step index comes first so the files sort in visit order, e.g.
            // "2-FeedActivity.png".
            show(activity, new File(dir, i + "-" + cls.getSimpleName() + ".png"));
            if (activity instanceof WelcomeActivity) {
                walkWelcome(activity, new File(dir, i + "-" + cls.getSimpleName() + "-playing.png"));
            } else if (activity instanceof FeedActivity) {
                // Kept so that the account page branch can tap Messages again; that branch relies
                // on the feed having been visited first.
                feed = activity;
                openMessages(feed);
            } else if (activity instanceof LoginActivity) {
                signInWithWeChat(activity);
            } else if (activity instanceof AccountSdkWebViewTransActivity) {
                accountPageSignsIn((AccountSdkWebViewTransActivity) activity);
                System.out.println("[start] signed in: " + AccountHelper.INSTANCE.isLogin());
                openMessages(feed);
            }
            // Three seconds of looper time, so screens started after a delay show up in
            // getNextStartedActivity.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
            intent = shadowOf(app).getNextStartedActivity();
            // An implicit intent has no component; resolving it through the package manager fills
            // one in, so Class.forName can load the class.
            if (intent != null && intent.getComponent() == null) {
                intent.setComponent(intent.resolveActivity(app.getPackageManager()));
            }
        }
        System.out.println("[start] no further activity started");
    }

    /** After the intro, taps enter, gives the player a surface, lets it play a moment, then skips. */
    static void walkWelcome(Activity activity, File png) throws Exception {
        // 3.5 s of looper time first, so the intro has ended before enter is tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3500));
        activity.findViewById(unnamed.R.id.view_enter_welcome_community).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        TextureRenderView player = activity.findViewById(unnamed.R.id.trv_player_welcome_community);
        // The view gets no surface of its own here, so one is passed in at the view's laid-out
        // size.
        player.onSurfaceTextureAvailable(new SurfaceTexture(false), player.getWidth(), player.getHeight());
        // 10 rounds of 50 ms real plus 100 ms looper time: about 0.5 s real and 1 s of playback.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        show(activity, png);
        activity.findViewById(unnamed.R.id.tv_skip_welcome_community).performClick();
    }

    /** Taps the feed's Messages icon: signed out, it opens the sign-in screen. */
    static void openMessages(Activity feed) throws Exception {
        Thread.sleep(600); // past the guard against fast taps, which all screens share
        feed.findViewById(unnamed.R.id.iv_msg_feed_community).performClick();
    }

    /** Taps WeChat; WeChat (installed here as a package) answers with its code, as its entry screen broadcasts it. */
    static void signInWithWeChat(Activity login) throws Exception {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Any signature will do; a one-byte one is enough to register the package as installed.
        weChat.signatures = new Signature[] {new Signature(new byte[] {1})};
        shadowOf(login.getPackageManager()).installPackage(weChat);
        // Same guard against fast taps as in openMessages.
        Thread.sleep(600);
        login.findViewById(unnamed.R.id.iv_wechat_login_community).performClick();
        // Sent right after the tap, just as the WeChat entry screen would broadcast it.
        login.sendBroadcast(new Intent(PlatformWeixin.ACTION_RESULT).putExtra("errCode", 0).putExtra("code", "wx-code"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The account page's script (which Robolectric's WebView does not run) sends the platform's
     * token to the account host, as the page does, and hands the answer to the app's mtcommand.
     */
    static void accountPageSignsIn(AccountSdkWebViewTransActivity page) throws Exception {
        // The account page's URL carries the platform and the external_token as query parameters.
        Uri url = Uri.parse(((AccountSdkExtra) page.getIntent().getParcelableExtra(AccountSdkExtra.class.getSimpleName())).url);
        String platform = url.getQueryParameter("platform");
        HttpURLConnection post = (HttpURLConnection) new URL("http://preapi.account.example/oauth/access_token.json").openConnection();
        post.setDoOutput(true);
        // The token is URL-encoded because it goes into a form body; the platform is sent as read
        // from the URL.
        post.getOutputStream().write(("grant_type=external_token&platform=" + platform + "&external_token="
                + Uri.encode(url.getQueryParameter("external_token"))).getBytes(StandardCharsets.UTF_8));
        JSONObject login = new JSONObject(new String(post.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getJSONObject("response");
        System.out.println("[start] account stand-in signed in " + login.getJSONObject("user").get("screen_name"));
        AccountWebFragment fragment = (AccountWebFragment) page.getSupportFragmentManager().findFragmentByTag(AccountWebFragment.TAG);
        // The answer, with platform added, goes in encoded as the data parameter of the mtcommand
        // URL the page itself would load.
        fragment.shouldInterceptUrl("mtcommand://accountLoginConnect?type=1&data=" + Uri.encode(login.put("platform", platform).toString()));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static void show(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("[start] screen " + activity.getClass().getName() + " texts=" + texts);
        // A window that was never laid out has zero size, and createBitmap rejects that, so such
        // screens are only listed, not saved.
        if (root.getWidth() > 0 && root.getHeight() > 0) {
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            // Under software drawing a TextureView leaves its area transparent, wiping what is
            // under it; an opaque background keeps the controls drawn over it visible.
            Bitmap opaque = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas background = new Canvas(opaque);
            background.drawColor(Color.BLACK);
            background.drawBitmap(bitmap, 0, 0, null);
            bitmap = opaque;
            // try-with-resources closes the file even if compress throws.
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("[start] saved " + png.getPath());
        }
    }

    static void collectTexts(View view, List<String> texts) {
        // INVISIBLE and GONE views are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out; texts come in depth-first view-tree order.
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
