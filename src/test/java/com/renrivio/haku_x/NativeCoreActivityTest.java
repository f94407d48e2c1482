/*
 * Starts NativeCoreActivity from intents built around sample disc images and checks what reaches
 * the core: its argument list, the per-game override key, the run log, the FPS line and the fatal,
 * exit and relaunch paths. Settings come from shared preferences written before start. A per-game
 * override in game_overrides is keyed by the game's key followed by the setting name.
 * RelaunchActivity is driven with the intent the core screen started, so the restart path is
 * followed across both activities.
 */
package com.renrivio.haku_x;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Ali.Xanite.ActivationGatewayActivity;
import Ali.Xanite.LauncherActivity;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;
import hakuxcore.CoreStandIn;
import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The core screen started by another app's intent, and RelaunchActivity. */
public class NativeCoreActivityTest extends NativeCoreActivityTestBase {

    @Test
    public void startHandsTheDiscHddAndSettingsToTheCore() throws Exception {
        // Global settings; the engine address has surrounding spaces, which the core's argument no
        // longer has.
        app.getSharedPreferences("x1box_prefs", 0).edit().putInt("render_scale", 2)
            .putString("aspect_ratio", "16:9").putString("video_screen_format", "widescreen")
            .putBoolean("video_720p", true).putString("console_language", "fr")
            .putString("console_network", "kai").putString("network_kai_engine", " 127.0.0.1:34522 ").apply();
        // The game's own profile wins over the global aspect.
        app.getSharedPreferences("game_overrides", 0).edit().putString("4D530004.7/aspect_ratio", "4:3").apply();
        start(intent(image(0x4D530004, 7)).putExtra("launched_externally", true));
        List<String> args = coreArgs();
        // The disc goes over as fd: plus a descriptor number, detached through
        // NativeCoreActivityFdShadow; the second argument is the HDD folder.
        assertTrue(args.get(0), args.get(0).matches("fd:\\d+"));
        assertEquals(new File(app.getFilesDir(), "native/hdd").getAbsolutePath(), args.get(1));
        // Widescreen with 480p (on by default) and 720p.
        for (String a : new String[] {"scale=2", "aspect=4:3", "fxaa=0", "video=b0000", "lang=4", "net=kai",
                "kai=127.0.0.1:34522", "pads=1", "asyncpipe=1"}) {
            // Settings not written, such as FXAA, show their defaults; fr becomes lang=4 and the
            // engine address appears trimmed.
            assertTrue(a + " in " + args, args.contains(a));
        }
    }

    @Test
    public void gameKeyReadsTheHeaderWordsElseThePath() throws Exception {
        app.getSharedPreferences("game_overrides", 0).edit().putString("CAFEF00D.2/render_scale", "3")
            .putString("path:Games/Blank.iso/render_scale", "4").apply();
        start(intent(image(0xCAFEF00D, 2)));
        // Header words 0xCAFEF00D and 2 make the key CAFEF00D.2, so its scale of 3 wins.
        assertTrue(coreArgs().contains("scale=3"));
        stopStarted();
        app.getSharedPreferences("x1box_prefs", 0).edit().putString("current_game_relative_path", "Games/Blank.iso").apply();
        // A blank 70000-byte image has no such words, so the key falls back to path: plus the
        // current relative path, giving scale 4.
        start(intent(write("Blank.iso", new byte[70000])));
        assertTrue(coreArgs().contains("scale=4"));
    }

    @Test
    public void runLogIsNumberedPastTheLastOne() throws Exception {
        File logs = new File(app.getFilesDir(), "logs/current");
        logs.mkdirs();
        // The highest existing number is 3, so this run's log is number 4, named after the game.
        new File(logs, "game-3-Old.log").createNewFile();
        start(intent(image(1, 1)));
        File log = new File(logs, "game-4-game.log");
        // The log fills in real time, so this polls for up to about 2 s until it has content.
        for (int i = 0; i < 100 && log.length() == 0; i++) Thread.sleep(20);
        assertTrue(new String(java.nio.file.Files.readAllBytes(log.toPath())).startsWith("=== game (started), pid "));
    }

    @Test
    public void fpsLineShowsTheCoreRate() throws Exception {
        NativeCoreActivity activity = start(intent(image(1, 1)));
        coreArgs();
        // The real sleep lets the core produce frames; idling the looper then lets the rate reach
        // the view.
        Thread.sleep(300);
        idle(500);
        String fps = activity.fpsView.getText().toString();
        assertTrue(fps, fps.matches("FPS: [1-9]\\d*"));
    }

    @Test
    public void fatalStateShowsItsDialogOnceAndRestartRelaunches() throws Exception {
        File disc = image(1, 1);
        NativeCoreActivity activity = start(intent(disc));
        coreArgs();
        CoreStandIn.setFatal(5, "no default.xbe");
        // Even with 1.5 s of looper time, the fatal state shows a single dialog holding the core's
        // message.
        idle(1500);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertEquals("no default.xbe", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());

        dialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(RelaunchActivity.class.getName(), restart.getComponent().getClassName());
        // The frame a relaunch captured is shown while the core's process starts again.
        try (FileOutputStream out = new FileOutputStream(new File(app.getCacheDir(), "relaunch_frame.jpg"))) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // RelaunchActivity shows the captured frame at once, then after 100 ms starts the core
        // screen again on the same disc URI, not as a relaunch.
        RelaunchActivity relaunch = startOther(RelaunchActivity.class, restart);
        assertTrue(find(relaunch.getWindow().getDecorView(), ImageView.class).getDrawable() instanceof BitmapDrawable);
        idle(100);
        Intent core = shadowOf(relaunch).getNextStartedActivity();
        assertEquals(NativeCoreActivity.class.getName(), core.getComponent().getClassName());
        assertEquals(android.net.Uri.fromFile(disc).toString(), core.getStringExtra("dvdUri"));
        assertFalse(core.getBooleanExtra("relaunch", false));

        // Without the restart flag the title launched another XBE: the core starts as a relaunch.
        restart.removeExtra("restart");
        idle(100);
        Intent again = shadowOf(startOther(RelaunchActivity.class, restart)).getNextStartedActivity();
        assertTrue(again.getBooleanExtra("relaunch", false));
        stopStarted();
        NativeCoreActivity relaunched = start(again);
        // That intent starts the core with the relaunch argument.
        assertTrue(coreArgs().contains("relaunch"));
        // The captured frame was held (until the core showed one of its own).
        assertTrue(relaunched.heldSince > 0);
    }

    @Test
    public void noDiscIsLoggedAndTheCoreStartsWithout() throws Exception {
        // With no disc the core still starts, and the miss is logged under the hakuX-native tag.
        start(intent(null));
        assertEquals("", coreArgs().get(0));
        assertTrue(ShadowLog.getLogsForTag("hakuX-native").stream().anyMatch(l -> l.msg.equals("no game to run")));
    }

    @Test
    public void exitWithoutALicenceLeadsToTheActivationScreen() throws Exception {
        app.getSharedPreferences("xaniteog_prefs", 0).edit().putBoolean("setup_complete", true).apply();
        NativeCoreActivity activity = start(intent(image(1, 1)));
        back(activity);
        // The last item of the overlay menu exits; with setup complete and no licence, the
        // launcher it starts forwards on to ActivationGatewayActivity.
        pick(dialog().getListView().getCount() - 1);
        Intent launcher = shadowOf(activity).getNextStartedActivity();
        Activity next = startOther(LauncherActivity.class, launcher);
        assertEquals(ActivationGatewayActivity.class.getName(), shadowOf(next).getNextStartedActivity().getComponent().getClassName());
    }
}
