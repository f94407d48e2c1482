/*
 * Drives the Xbox Live screen as three panels, of which showPanel shows exactly one: main, lobby
 * set-up and open lobby. The gamertag is read from and shown from shared preferences. Hosting
 * fetches the server's games on a worker thread and offers them in a list. createLobby then hands
 * the game, name, player count and gamertag to XblManager. While the screen is started, poller
 * runs on the main-thread pollHandler, and the activity detaches from XblManager when it is
 * destroyed.
 */
package Ali.Xanite;

import Ali.Xanite.green.R;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The original Xbox's Xbox Live screen: the system-link gamertag, then hosting a lobby for a game
 * that the lobby server offers, and the lobby's members while it is open.
 */
public final class XboxLiveActivity extends BaseGamepadActivity {
    /**
     * The host's player-count choices, one outlined button each; selectedPlayerCount must be one
     * of them or the initial indexOf lookup fails.
     */
    private static final List<Integer> PLAYER_COUNTS = Arrays.asList(2, 4, 8, 16);

    public SharedPreferences prefs;
    public String gamertag;
    public String selectedGame;
    public int selectedPlayerCount = 4;
    public final List<MaterialButton> playerCountButtons = new ArrayList<>();
    public final Handler pollHandler = new Handler(Looper.getMainLooper());
    private final DispatchTask poller = new DispatchTask(2, this);
    public TextView configGameTitle;
    public TextView configServerName;
    public View panelLobbyConfig;
    private View panelMain;
    private View panelLobby;
    private TextView gamertagLine;
    private TextView lobbyName;
    private LinearLayout lobbyMembers;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.xbox_live_activity);
        prefs = getSharedPreferences("xaniteog_prefs", MODE_PRIVATE);
        // An empty gamertag means none is set; showGamertag and createLobby both test for it.
        gamertag = prefs.getString("xbox_live_gamertag", "");
        gamertagLine = findViewById(R.id.xbl_gamertag_line);
        panelMain = findViewById(R.id.panel_xbl_main);
        panelLobbyConfig = findViewById(R.id.panel_xbl_lobby_config);
        panelLobby = findViewById(R.id.panel_xbl_lobby);
        configGameTitle = findViewById(R.id.xbl_config_game_title);
        configServerName = findViewById(R.id.xbl_config_server_name);
        lobbyName = findViewById(R.id.xbl_lobby_name);
        lobbyMembers = findViewById(R.id.xbl_lobby_members);
        LinearLayout options = findViewById(R.id.xbl_player_options);
        for (int i = 0; i < PLAYER_COUNTS.size(); i++) {
            MaterialButton button = new MaterialButton(this, null, R.attr.materialButtonOutlinedStyle);
            button.setText(String.valueOf(PLAYER_COUNTS.get(i)));
            button.setLayoutParams(new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
            // Each button's listener gets the whole list, its own index and the button itself, so
            // the selection is handled there rather than here.
            button.setOnClickListener(new ClickListener(this, PLAYER_COUNTS, i, button));
            playerCountButtons.add(button);
            options.addView(button);
        }
        // Clicks the button for the starting count (4, index 1) so the normal click path marks the
        // first choice.
        playerCountButtons.get(PLAYER_COUNTS.indexOf(selectedPlayerCount)).performClick();
        findViewById(R.id.btn_xbl_gamertag).setOnClickListener(v -> showGamertagDialog());
        findViewById(R.id.btn_xbl_host).setOnClickListener(v -> pickGame());
        findViewById(R.id.btn_xbl_back).setOnClickListener(v -> finish());
        findViewById(R.id.btn_xbl_config_cancel).setOnClickListener(v -> showPanel(panelMain));
        findViewById(R.id.btn_xbl_create_lobby).setOnClickListener(v -> createLobby());
        findViewById(R.id.btn_xbl_leave).setOnClickListener(v -> {
            XblManager.leave();
            showPanel(panelMain);
        });
        showGamertag();
        showPanel(panelMain);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Removing before posting keeps a repeated resume from queueing a second copy of the
        // poller.
        pollHandler.removeCallbacks(poller);
        pollHandler.post(poller);
    }

    @Override
    public void onStop() {
        // Polling stops while the screen is not visible and starts again in onResume.
        pollHandler.removeCallbacks(poller);
        super.onStop();
    }

    @Override
    public void onDestroy() {
        XblManager.detach(this);
        super.onDestroy();
    }

    /** Shows one panel and hides the others. */
    public void showPanel(View panel) {
        // Passing a view outside these three hides them all.
        for (View each : new View[]{panelMain, panelLobbyConfig, panelLobby}) {
            each.setVisibility(each == panel ? View.VISIBLE : View.GONE);
        }
    }

    /** Lists the open lobby's members, one row each. */
    public void showMembers(List<LobbyMember> members) {
        // The list is rebuilt from scratch, so each call must pass every current member.
        lobbyMembers.removeAllViews();
        for (LobbyMember member : members) {
            TextView row = new TextView(this);
            row.setText(member.nickname);
            row.setTextColor(FileUtils.resolveColor(this, R.attr.xenraText));
            row.setTextSize(15);
            lobbyMembers.addView(row);
        }
    }

    private void showGamertag() {
        gamertagLine.setText(gamertag.isEmpty() ? getString(R.string.syslink_gamertag_unset) : getString(R.string.syslink_gamertag_current, gamertag));
    }

    private void showGamertagDialog() {
        EditText input = new EditText(this);
        input.setText(gamertag);
        AlertDialog dialog = new MaterialAlertDialogBuilder(this, R.style.ThemeOverlay_Xaniteog_RoundedDialog)
                .setTitle(R.string.syslink_gamertag_title)
                .setView(input)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        // OK is given no listener here; the show listener receives the dialog and the field
        // together.
        dialog.setOnShowListener(new DialogShowListener(dialog, input, this, 1));
        // The gamertag line is refreshed however the dialog closes, including by cancel.
        dialog.setOnDismissListener(d -> showGamertag());
        dialog.show();
    }

    /** Asks the lobby server for its games off the UI thread, then offers them in a list. */
    private void pickGame() {
        // fetchGames runs on its own thread, named "XblGames", and both outcomes come back to the
        // UI thread before any dialog is built.
        new Thread(() -> {
            try {
                List<String> games = XblManager.fetchGames();
                runOnUiThread(() -> new MaterialAlertDialogBuilder(this, R.style.ThemeOverlay_Xaniteog_RoundedDialog)
                        .setTitle(R.string.syslink_pick_game)
                        .setItems(games.toArray(new String[0]), (d, which) -> new MultiActionHandler(2, this).invoke(games.get(which)))
                        .show());
            } catch (Exception e) {
                // Any failure, including its message, is reported through the same step
                // createLobby uses for an empty gamertag.
                runOnUiThread(new DispatchRunnable(11, this, getString(R.string.syslink_lobby_failed, e.getMessage())));
            }
        }, "XblGames").start();
    }

    private void createLobby() {
        // A lobby cannot be hosted without a gamertag; the user is told and nothing changes.
        if (gamertag.isEmpty()) {
            new DispatchRunnable(11, this, getString(R.string.syslink_gamertag_empty)).run();
            return;
        }
        String name = configServerName.getText().toString().trim();
        // A blank server name falls back to the game's title for both the label and the host call.
        // For example, an empty name with game "G" gives a lobby called "G".
        lobbyName.setText(getString(R.string.syslink_lobby_name, name.isEmpty() ? selectedGame : name, selectedGame));
        // Clears the previous lobby's rows so they do not show before the first member update.
        lobbyMembers.removeAllViews();
        XblManager.host(this, selectedGame, name.isEmpty() ? selectedGame : name, selectedPlayerCount, gamertag);
        showPanel(panelLobby);
    }
}
