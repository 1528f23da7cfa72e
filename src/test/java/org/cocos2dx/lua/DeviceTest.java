/*
 * Checks DeviceInfo and the helpers around it on a game started through Game. The checks cover
 * battery and network readings, the lasting machine code, device and app strings, and language and
 * IP-country mapping. They also cover system intents, Lua dialogs and the clipboard, the storage
 * permission flow at start, the launch image and HTTPHelper against a local server. Most tests
 * start the activity first and read results back through Robolectric shadows and the logs Game
 * collects.
 */
package org.cocos2dx.lua;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.Vibrator;
import android.util.Pair;
import android.view.View;

import com.sun.net.httpserver.HttpServer;
import com.velbedor.HTTPHelper;
import com.velbedor.IPUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Locale;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    /**
     * The detailed state follows the given state: CONNECTED maps to CONNECTED, anything else to
     * DISCONNECTED; the network is always marked available.
     */
    private static NetworkInfo network(int type, NetworkInfo.State state) {
        NetworkInfo.DetailedState detailed = state == NetworkInfo.State.CONNECTED
                ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED;
        return ShadowNetworkInfo.newInstance(detailed, type, 0, true, state);
    }

    /**
     * Installs a Wi-Fi connection with the given RSSI and sleeps just over one poll, so the level
     * read reflects this RSSI and not the previous one.
     */
    private static int signalLevelWithRssi(int rssi) throws InterruptedException {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setRssi(rssi);
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(info);
        Thread.sleep(1200); // DeviceInfo polls the RSSI every second
        return DeviceInfo.GetSignalLevel();
    }

    @Test
    public void batteryBroadcastSetsTheLevel() throws Exception {
        // The level extra of a battery broadcast becomes what GetBatteryLevel returns once the
        // main looper has run the receiver: 57 in gives 57 out.
        Game.start().sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", 57));
        Game.idle();
        assertEquals(57, DeviceInfo.GetBatteryLevel());
    }

    @Test
    public void networkStateAndSignalLevel() throws Exception {
        Game.start();
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // IsNetworkAvailable returns 1 on the default mobile network, 2 once Wi-Fi is the active
        // network and 0 with no active network.
        assertEquals(1, DeviceInfo.IsNetworkAvailable());
        assertEquals(1, signalLevelWithRssi(-40)); // cellular while Wi-Fi is off

        NetworkInfo wifi = network(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        assertEquals(2, DeviceInfo.IsNetworkAvailable());
        // On Wi-Fi the RSSI maps to levels: -40 gives 3, -75 gives 2, -90 gives 1; on cellular the
        // level was 1 even at -40.
        assertEquals(2, signalLevelWithRssi(-75));
        assertEquals(3, signalLevelWithRssi(-40));
        assertEquals(1, signalLevelWithRssi(-90));

        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals(0, DeviceInfo.IsNetworkAvailable());
    }

    @Test
    public void machineCodeStaysTheSameAcrossStarts() throws Exception {
        Game.start();
        String code = DeviceInfo.getMachineCode();
        // Round-tripping through UUID.fromString proves the code is a canonical UUID string; it
        // must also be the same after the activity is destroyed and a new one started.
        assertEquals(code, UUID.fromString(code).toString());
        assertEquals(code, DeviceInfo.getMachineCode());
        Game.controller.pause().stop().destroy();
        Game.start();
        assertEquals(code, DeviceInfo.getMachineCode());
    }

    @Test
    public void deviceAndAppInfo() throws Exception {
        Game.start();
        // Expected values follow this build: package com.soco.princess, app label Princess and
        // channel MANOR_CHANNEL_KR1, whose id is 1.
        assertEquals(Build.PRODUCT + "," + Build.MODEL, DeviceInfo.getPhoneName());
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.soco.princess",
                DeviceInfo.getSkPath());
        assertEquals("Princess", DeviceInfo.getAppName());
        assertEquals(1, DeviceInfo.getChannelId());
        assertEquals("MANOR_CHANNEL_KR1", DeviceInfo.getChannelStr());
        assertEquals(Locale.getDefault().toString(), DeviceInfo.getLocaleStr());
    }

    @Test
    public void languageMapping() {
        // Each case changes the default locale; the finally restores it so later tests keep the
        // host's locale.
        Locale before = Locale.getDefault();
        try {
            // Traditional Chinese, by region TW or by script Hant even in HK, maps to tw;
            // Simplified script or region CN maps to zh; Korean maps to ko.
            for (String[] c : new String[][]{{"zh-TW", "tw"}, {"zh-Hant-HK", "tw"}, {"zh-Hant-TW", "tw"},
                    {"zh-Hans-CN", "zh"}, {"zh-CN", "zh"}, {"ko-KR", "ko"}}) {
                Locale.setDefault(Locale.forLanguageTag(c[0]));
                assertEquals(c[0], c[1], DeviceInfo.getCurrentLanguage());
            }
        } finally {
            Locale.setDefault(before);
        }
    }

    @Test
    public void ipToCountry() throws Exception {
        Game.start();
        // getIpStr and IPUtil.getCountry return a country name for an address, in the default
        // language or in English when "en" is passed; an unparsable address yields an empty
        // string.
        assertEquals("大韩民国", DeviceInfo.getIpStr("168.126.63.1"));
        assertEquals("美国", IPUtil.getCountry("8.8.8.8"));
        assertEquals("South Korea", IPUtil.getCountry("168.126.63.1", "en"));
        assertEquals("United States", IPUtil.getCountry("8.8.8.8", "en"));
        assertEquals("", DeviceInfo.getIpStr("1::2::3"));
    }

    @Test
    public void downloadVibrateAndExit() throws Exception {
        Game.start();
        // downloadNewVersion hands the URL to a started ACTION_VIEW activity.
        DeviceInfo.downloadNewVersion("https://example.com/game.apk");
        Intent view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/game.apk", view.getDataString());

        DeviceInfo.Vibrate();
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());

        // ExitGame both calls System.exit, which Game.exits traps, and kills its own process,
        // which the shadow records.
        assertTrue(Game.exits(DeviceInfo::ExitGame));
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /**
     * Idles the main looper first so a dialog queued there is shown before the latest one is read.
     */
    private static AlertDialog shownDialog() {
        Game.idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    /**
     * Idles after the click so a Lua call the button queues has run before Game.lua reads the log.
     */
    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        Game.idle();
    }

    @Test
    public void luaDialogsCallTheirButtonsFunction() throws Exception {
        Game.start();
        // Clears the bridge log so only this dialog's calls are checked.
        Game.lua();
        DeviceInfo.showDialog1("Title", "Content", "OK", 301);
        AlertDialog one = shownDialog();
        assertEquals("Title", shadowOf(one).getTitle().toString());
        assertEquals("Content", shadowOf(one).getMessage().toString());
        click(one, DialogInterface.BUTTON_POSITIVE);
        // The clicked button calls its Lua function with an empty string, then every function of
        // the dialog is released; with two buttons, the neutral one carries the second function.
        assertEquals(asList("call 301 ", "release 301"), Game.lua());

        DeviceInfo.showDialog2("T", "C", "Yes", "No", 302, 303);
        click(shownDialog(), DialogInterface.BUTTON_NEUTRAL);
        assertEquals(asList("call 303 ", "release 302", "release 303"), Game.lua());
        DeviceInfo.showDialog2("T", "C", "Yes", "No", 304, 305);
        click(shownDialog(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(asList("call 304 ", "release 304", "release 305"), Game.lua());
    }

    @Test
    public void copyStringFillsTheClipboard() throws Exception {
        Game.start();
        // copyString returns 1 at once, but the clip is set only after the main looper runs, hence
        // the idle.
        assertEquals(1, DeviceInfo.copyString("invite-42"));
        Game.idle();
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("invite-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void deniedStoragePermissionExplainsAndExits() throws Exception {
        // Without the OBB file, start shows a tips dialog whose positive button requests storage
        // with code 1001.
        KRActivity activity = Game.start();
        AlertDialog tips = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(com.soco.princess.R.string.msg_notice_permission), shadowOf(tips).getMessage().toString());
        click(tips, DialogInterface.BUTTON_POSITIVE);
        assertEquals(1001, shadowOf(activity).getLastRequestedPermission().requestCode);

        // A denial shows a toast and then a second dialog whose positive button exits the game.
        activity.onRequestPermissionsResult(1001, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("拒绝了权限", ShadowToast.getTextOfLatestToast());
        AlertDialog denied = shownDialog();
        assertEquals(activity.getString(com.soco.princess.R.string.errcode_permission), shadowOf(denied).getMessage().toString());
        assertTrue(Game.exits(() -> click(denied, DialogInterface.BUTTON_POSITIVE)));
    }

    @Test
    public void grantedStoragePermissionShowsNothingMore() throws Exception {
        KRActivity activity = Game.start();
        AlertDialog tips = ShadowAlertDialog.getLatestAlertDialog();
        // Neither a grant nor an empty result opens a new dialog or a toast: the tips dialog stays
        // the latest one.
        activity.onRequestPermissionsResult(1001, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // an interrupted request comes back empty
        activity.onRequestPermissionsResult(1001, new String[0], new int[0]);
        Game.idle();
        assertEquals(tips, ShadowAlertDialog.getLatestAlertDialog());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void obbFilePresentAsksNothing() throws Exception {
        // Creating the file at FATE_OBB_PATH before start skips the permission tips; the finally
        // deletes it so other tests still find it missing.
        File obb = new File(AppActivity.FATE_OBB_PATH);
        obb.getParentFile().mkdirs();
        assertTrue(obb.createNewFile());
        try {
            Game.start();
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        } finally {
            obb.delete();
        }
    }

    @Test
    public void launchImageFadesOut() throws Exception {
        // removeLaunchImage fades the image out; one second of looper time lets the fade finish
        // and leave it GONE.
        View image = Game.launchImage(Game.start());
        assertEquals(View.VISIBLE, image.getVisibility());
        SplashView.removeLaunchImage();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals(View.GONE, image.getVisibility());
    }

    @Test
    public void httpResultFromALocalServer() throws Exception {
        // Port 0 lets the system pick a free port; the handler echoes method, query, the X-Token
        // header and body so each part of the request can be checked.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] reply = (exchange.getRequestMethod() + " " + exchange.getRequestURI().getQuery()
                    + " token " + exchange.getRequestHeaders().getFirst("X-Token") + "\nbody " + body)
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/login";
            // POST sends the parameters as the body with no query and applies the header pair; GET
            // moves them into the query with an empty body, and a null header means no token.
            assertEquals("POST null token t1body a=1&b=2", HTTPHelper.getHttpResult(url, "a=1&b=2", "POST", new Pair<>("X-Token", "t1")));
            assertEquals("GET a=1&b=2 token nullbody ", HTTPHelper.getHttpResult(url, "a=1&b=2", "GET", null));
        } finally {
            server.stop(0);
        }
        int closedPort;
        // Binding and closing a socket yields a port nothing listens on, so the connection is
        // refused and getHttpResult returns an empty string instead of throwing.
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getLoopbackAddress())) {
            closedPort = socket.getLocalPort();
        }
        assertEquals("", HTTPHelper.getHttpResult("http://127.0.0.1:" + closedPort + "/", "", "POST", null));
    }
}
