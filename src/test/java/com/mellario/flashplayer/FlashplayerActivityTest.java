/*
 * Robolectric tests that drive FlashplayerActivity the way its native engine does:
 * processNativeCommand is called by reflection with a command number and arguments. What the
 * activity sends back to the engine is read from log lines under the tag "plasma". setUp starts
 * the SDK test server, adds an accelerometer and gives every media source a 1000 ms length before
 * launching; tearDown resets the payment and account test answers. The audio tests read
 * FlashplayerAudio's private maps to see which players and SoundPool channels exist.
 */
package com.mellario.flashplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.mellario.free.FreePaymentReal;
import com.mellario.free.account.FreeAccount;
import com.mellario.freesky.basic.SdkTestEnv;
import com.mellario.stubs.SdkServer;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class FlashplayerActivityTest {
    private SdkServer server;
    private ActivityController<FlashplayerActivity> controller;
    private FlashplayerActivity screen;
    private SensorManager sensors;

    @Before
    public void setUp() throws Exception {
        server = SdkTestEnv.setUp();
        sensors = (SensorManager) org.robolectric.RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        // Every data source gets a 1000 ms duration and no preparation delay, so MediaPlayer can
        // prepare without real media.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        controller = Robolectric.buildActivity(FlashplayerActivity.class).setup();
        screen = controller.get();
    }

    @After
    public void tearDown() {
        // These switches are static, so they are reset to keep one test's paid answer or logged-in
        // account out of the next test.
        FreePaymentReal.answerPaid(false);
        FreeAccount.setAccount(0, null, null);
    }

    /** Calls processNativeCommand as the engine does, then lets its 10 ms message run. */
    private void command(int command, int data1, int data2, String str1, String str2, Object obj) throws Exception {
        // Looked up by reflection because the method is private; the arguments go to invoke in the
        // declared order.
        Method m = FlashplayerActivity.class.getDeclaredMethod("processNativeCommand", int.class, int.class, int.class,
                String.class, String.class, Object.class);
        m.setAccessible(true);
        m.invoke(screen, command, data1, data2, str1, str2, obj);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    /**
     * Every line logged under "plasma", oldest first; the tests compare these against native_ call
     * texts.
     */
    private List<String> engine() {
        List<String> msgs = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("plasma")) {
            msgs.add(item.msg);
        }
        return msgs;
    }

    /**
     * Clicks a dialog button, then idles 10 ms so the work the click posts can reach the engine.
     */
    private void click(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
    }

    private String lastToEngine() {
        // Throws if nothing has been sent to the engine yet.
        return engine().get(engine().size() - 1);
    }

    @Test
    public void launchSetsUpTheEngineAndViewThenTheSdksAndPausesAndResumes() throws Exception {
        assertEquals("native_globalInit 1 2", engine().get(0));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, screen.getRequestedOrientation());
        // The play view is the layout's first child. Its properties hold a width of 800, a height
        // of 480 and a frame rate of 24.
        PlasmaView view = (PlasmaView) ((RelativeLayout) screen.relativeLayout).getChildAt(0);
        assertEquals(800, view.mFlashProp.mFlashWidth);
        assertEquals(480, view.mFlashProp.mFlashHeight);
        assertEquals(24, view.mFlashProp.mFrameRate);

        // SDK set-up is deferred: after 100 ms of main-looper time, the activation and update
        // requests each reach the server exactly once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        SdkTestEnv.await(() -> server.received("/appactivationservice").size() == 1 && server.received("/appupdate").size() == 1);

        controller.pause();
        // Pause and resume each send one system event, with 0 for pause and 1 for resume.
        assertEquals("native_handleSystemEvent 0", lastToEngine());
        controller.resume();
        assertEquals("native_handleSystemEvent 1", lastToEngine());
    }

    @Test
    public void sensorEventsReachTheEngineAndPauseKeepsWhatWasOn() throws Exception {
        ShadowSensorManager shadow = shadowOf(sensors);
        // Command 68 turns the accelerometer listener on and 67 turns it off. Pause unregisters
        // the listener, and resume registers it again only while it is on, as the checks after 67
        // show.
        command(68, 0, 0, null, null, null);
        assertTrue(shadow.hasListener(screen));
        shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder().setValues(new float[] { 1f, 2f, 3f })
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).build());
        // The engine gets the first two values swapped: 1, 2, 3 arrive as 2.00 1.00 3.00, each
        // with two decimals.
        assertEquals("native_onSensorEvent 2.00 1.00 3.00", lastToEngine());

        controller.pause();
        assertFalse(shadow.hasListener(screen));
        controller.resume();
        assertTrue(shadow.hasListener(screen));

        command(67, 0, 0, null, null, null);
        controller.pause().resume();
        assertFalse(shadow.hasListener(screen));
    }

    @Test
    public void textInputDialogSendsTheTextOrTheAbort() throws Exception {
        // Command 49 opens a text dialog filled with str1. OK sends 17 with 1 and the typed text;
        // Cancel sends 17 with 0 and null.
        command(49, 0, 0, "abc", null, null);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        EditText input = screen.inputServer;
        assertEquals("abc", input.getText().toString());
        input.setText("typed");
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals("native_processJavaCommand 17 1 0 typed", lastToEngine());

        command(49, 0, 0, "x", null, null);
        click(dialog, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("native_processJavaCommand 17 0 0 null", lastToEngine());

        // Back with the keyboard already down (no input method in use) aborts too, once the
        // 500 ms keyboard timer, which fetches the input method again, has run
        Thread.sleep(1000);
        Field imm = FlashplayerActivity.class.getDeclaredField("imm");
        imm.setAccessible(true);
        imm.set(screen, null);
        int before = engine().size();
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        // The back press, dispatched as a down and an up, sends exactly one abort.
        assertEquals(before + 1, engine().size());
        assertEquals("native_processJavaCommand 17 0 0 null", lastToEngine());
    }

    @Test
    public void exitByCommandOrByBackThenOk() throws Exception {
        // Back opens a confirmation dialog, and Cancel leaves the activity running.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("提示", shadowOf(ask).getTitle().toString());
        assertEquals("确定要退出游戏吗？", shadowOf(ask).getMessage().toString());
        click(ask, DialogInterface.BUTTON_NEGATIVE);
        assertFalse(screen.isFinishing());

        // Sounds are started before exiting, so the test can check that the exit releases every
        // player.
        List<MediaPlayer> playing = overlappingPlayers();
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        click((AlertDialog) ShadowAlertDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE);
        assertTrue(screen.isFinishing());
        assertEquals("native_globalUninit", lastToEngine());
        for (MediaPlayer player : playing) {
            // END means each overlapping player was released when the activity exited.
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        }
    }

    /**
     * Reads the activity's private audio manager; the overload below reads any private field of
     * that manager by name.
     */
    private FlashplayerAudio audio() throws Exception {
        Field f = FlashplayerActivity.class.getDeclaredField("mAudioManager");
        f.setAccessible(true);
        return (FlashplayerAudio) f.get(screen);
    }

    private Object audio(String field) throws Exception {
        Field g = FlashplayerAudio.class.getDeclaredField(field);
        g.setAccessible(true);
        return g.get(audio());
    }

    /**
     * Writes a zero-filled file of the given size to external storage. The size picks the route:
     * 51200 bytes (50 KiB) goes to MediaPlayer and 51199 goes to SoundPool, as the two audio tests
     * show.
     */
    private String sound(String name, int size) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), name);
        Files.write(file.toPath(), new byte[size]);
        return file.getPath();
    }

    @SuppressWarnings("unchecked")
    private List<MediaPlayer> players(String path) throws Exception {
        List<MediaPlayer> list = new ArrayList<MediaPlayer>();
        // MediaPlayerMap maps a path to a list of wrappers, each holding its player in
        // mMediaplayer. A path with no entry gives an empty list.
        List<Object> audios = ((Map<String, List<Object>>) audio("MediaPlayerMap")).get(path);
        for (int i = 0; audios != null && i < audios.size(); i++) {
            Field f = audios.get(i).getClass().getDeclaredField("mMediaplayer");
            f.setAccessible(true);
            list.add((MediaPlayer) f.get(audios.get(i)));
        }
        return list;
    }

    /** Two overlapping players of one long sound (54 is not unique), and a short sound besides. */
    private List<MediaPlayer> overlappingPlayers() throws Exception {
        String big = sound("big.ogg", 50 * 1024);
        command(54, 0, 1, big, null, null);
        command(54, 0, 1, big, null, null);
        command(54, 0, 1, sound("small.ogg", 100), null, null);
        List<MediaPlayer> playing = players(big);
        // Two players for one path show that a non-unique 54 starts a second player while the
        // first still plays.
        assertEquals(2, playing.size());
        return playing;
    }

    /** The SoundPool channels of a path, oldest first, as "loop/volume" each. */
    private List<String> channels(String path) throws Exception {
        List<String> list = new ArrayList<String>();
        // SoundPoolStreamMap maps a path to an object whose StreamChannelList holds its channels.
        // The private loop and volume are read from each channel.
        Object stream = ((Map<?, ?>) audio("SoundPoolStreamMap")).get(path);
        Field f = stream.getClass().getDeclaredField("StreamChannelList");
        f.setAccessible(true);
        for (Object channel : (List<?>) f.get(stream)) {
            Field loop = channel.getClass().getDeclaredField("loop");
            Field volume = channel.getClass().getDeclaredField("volume");
            list.add(loop.get(channel) + "/" + volume.get(channel));
        }
        return list;
    }

    @Test
    public void shortSoundsPlayThroughSoundPoolWithOneLoopLessAndStopOldestFirst() throws Exception {
        // 51199 bytes is one under the 51200 bytes the long-sound test uses, so this file plays
        // through SoundPool.
        String small = sound("small.ogg", 50 * 1024 - 1);
        command(54, 3, 1, small, null, null);
        ShadowSoundPool pool = shadowOf((SoundPool) audio("mSoundPool"));
        pool.notifyPathLoaded(small, true);
        // A play count of 3 in data1 becomes SoundPool loop 2, one less than asked.
        assertEquals(2, pool.getPathPlaybacks(small).get(0).loop);
        command(54, 0, 1, small, null, null);
        assertEquals(2, pool.getPathPlaybacks(small).size());
        assertNull(((Map<?, ?>) audio("MediaPlayerMap")).get(small));
        // Channels are oldest first as loop/volume; the second play added a channel at 0/0.0 and
        // created no MediaPlayer.
        assertEquals("[2/1.0, 0/0.0]", channels(small).toString());

        // Command 61 with data2 1 sets the newest channel's volume to 1.0 and leaves the older
        // channel alone. Then 55 removes the oldest channel and 60 removes all.
        command(61, 0, 1, small, null, null);
        assertEquals("[2/1.0, 0/1.0]", channels(small).toString());
        command(55, 0, 0, small, null, null);
        assertEquals("[0/1.0]", channels(small).toString());
        command(60, 0, 0, null, null, null);
        assertTrue(channels(small).isEmpty());

        // a sound from the assets: the path under SDCARD_DIR names the asset
        FlashplayerAudio.AudioInfo asset = audio().CreateAudioInfo();
        asset.AudioURL = FlashplayerConst.SDCARD_DIR + "main.swf";
        command(54, 0, 0, asset.AudioURL, null, asset);
        // srcDomin 2 is what the activity records on the AudioInfo for a path taken from the
        // assets.
        assertEquals(2, asset.srcDomin);
        assertEquals("[0/0.0]", channels(asset.AudioURL).toString());
    }

    @Test
    public void longSoundsPlayThroughMediaPlayerCountingLoopsAndStopOldestFirst() throws Exception {
        // 51200 bytes, exactly 50 KiB, is large enough for MediaPlayer.
        String big = sound("big.ogg", 50 * 1024);
        command(54, 3, 1, big, null, null);
        MediaPlayer first = players(big).get(0);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(first).getState());
        shadowOf(first).invokeCompletionListener();
        shadowOf(first).invokeCompletionListener();
        // With a count of 3, the player is kept through two completions. The third completion
        // releases it to END and removes its entry.
        assertEquals(1, players(big).size());
        shadowOf(first).invokeCompletionListener();
        assertTrue(players(big).isEmpty());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());

        // A count of -1 makes the first player loop. The unique command 62 on a path that already
        // has players adds none, so two remain.
        command(54, -1, 1, big, null, null);
        command(54, 0, 1, big, null, null);
        command(62, 0, 1, big, null, null);
        List<MediaPlayer> playing = players(big);
        assertEquals(2, playing.size());
        assertTrue(playing.get(0).isLooping());
        // Command 61 with data2 0 mutes the newest player and 55 releases the oldest. Pause and
        // resume then pause and restart the one that is left.
        command(61, 0, 0, big, null, null);
        assertEquals(0f, shadowOf(playing.get(1)).getLeftVolume(), 0);
        command(55, 0, 0, big, null, null);
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(playing.get(0)).getState());
        assertEquals(java.util.Arrays.asList(playing.get(1)), players(big));
        controller.pause();
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(playing.get(1)).getState());
        controller.resume();
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(playing.get(1)).getState());
        command(60, 0, 0, null, null, null);
        assertTrue(players(big).isEmpty());

        List<MediaPlayer> overlapping = overlappingPlayers();
        // Command 60 releases every player on every path and also empties the SoundPool channels
        // of the short sound.
        command(60, 0, 0, null, null, null);
        for (MediaPlayer player : overlapping) {
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        }
        assertTrue(((Map<?, ?>) audio("MediaPlayerMap")).isEmpty());
        assertTrue(channels(new File(Environment.getExternalStorageDirectory(), "small.ogg").getPath()).isEmpty());

        // a long sound that cannot be read registers no player, so a unique request may try it again
        String bad = sound("bad.ogg", 50 * 1024);
        // addException makes this file's data source fail with an IOException.
        ShadowMediaPlayer.addException(DataSource.toDataSource(screen, Uri.parse(bad)), new IOException("unreadable"));
        command(62, 0, 1, bad, null, null);
        assertTrue(((Map<?, ?>) audio("MediaPlayerMap")).isEmpty());
    }

    @Test
    public void payLoginAndSdkCommandsAnswerTheEngine() throws Exception {
        // Waits until the first update request reaches the server before paying.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        SdkTestEnv.await(() -> server.received("/appupdate").size() == 1);
        // The server now has a freepayment plugin, so command 56 can load a plugin and reach a
        // result.
        server.setPlugin("freepayment", "plugin jar".getBytes());
        command(56, 2, 0, "gem", "a gem", "7,http://notify");
        SdkTestEnv.await(() -> lastToEngine().startsWith("native_processJavaCommand 19"));
        // A pay result comes back as command 19. Until answerPaid(true) is set it is -1 with the
        // error text; after that it is 0 with the success text.
        assertEquals("native_processJavaCommand 19 -1 0 计费出错", lastToEngine());
        FreePaymentReal.answerPaid(true);
        command(56, 2, 0, "gem", "a gem", "8");
        SdkTestEnv.await(() -> lastToEngine().equals("native_processJavaCommand 19 0 0 支付成功"));

        command(63, 0, 0, null, null, null);
        SdkTestEnv.await(() -> lastToEngine().startsWith("native_processJavaCommand 23"));
        // Command 63 logs in and gets its result as 23. With no test account it is -1 and null.
        // With an account it is the ID, the user name twice and the app ID, joined by commas,
        // which matches SdkProxy passing the user name as both login name and nickname.
        assertEquals("native_processJavaCommand 23 -1 0 null", lastToEngine());
        FreeAccount.setAccount(42L, "ticket", "ann");
        command(63, 0, 0, null, null, null);
        SdkTestEnv.await(() -> lastToEngine().equals("native_processJavaCommand 23 0 0 42,ann,ann,YOUR_APP_ID"));

        command(72, 0, 0, "42", "ann", "city");
        // Commands 72 and 74 answer at once with 25 and 26, each with 0; command 75 sends nothing
        // back.
        assertEquals("native_processJavaCommand 25 0 0 null", lastToEngine());
        command(74, 0, 0, null, null, null);
        assertEquals("native_processJavaCommand 26 0 0 null", lastToEngine());
        int told = engine().size();
        command(75, 0, 0, null, null, null);
        assertEquals(told, engine().size());
        command(66, 0, 0, null, null, null);
        command(73, 0, 0, null, null, null);
        // Together, commands 66 and 73 lead to a second /appupdate request and one
        // /appsuccessservice request.
        SdkTestEnv.await(() -> server.received("/appupdate").size() == 2 && server.received("/appsuccessservice").size() == 1);
    }

    @Test
    public void browserGestureAndVibrationCommands() throws Exception {
        // Command 65 opens str1 in a browser, 70 and 69 set and clear the static SUPPORT_GESTURE
        // flag, and 71 vibrates for data1 milliseconds.
        command(65, 0, 0, "http://example.org/", null, null);
        Intent browse = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browse.getAction());
        assertEquals("http://example.org/", browse.getDataString());
        command(70, 0, 0, null, null, null);
        assertTrue(FlashplayerActivity.SUPPORT_GESTURE);
        command(69, 0, 0, null, null, null);
        assertFalse(FlashplayerActivity.SUPPORT_GESTURE);
        command(71, 250, 0, null, null, null);
        assertEquals(250, shadowOf((Vibrator) screen.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }

    /**
     * Lists each text FlashTextField drew on its static canvas as text@x, in draw order.
     */
    private List<String> drawn() throws Exception {
        Field f = FlashTextField.class.getDeclaredField("canvas");
        f.setAccessible(true);
        ShadowCanvas canvas = Shadow.extract((Canvas) f.get(null));
        List<String> texts = new ArrayList<String>();
        for (int i = 0; i < canvas.getTextHistoryCount(); i++) {
            texts.add(canvas.getDrawnTextEvent(i).text + "@" + canvas.getDrawnTextEvent(i).x);
        }
        return texts;
    }

    @Test
    public void drawTextBreaksLinesAlignsContinuesAndCutsAtTheFieldHeight() throws Exception {
        Class.forName(FlashplayerActivity.class.getName()); // the engine's library
        FlashTextField.FlashTextField_CanvasCreate(10, 40);
        FlashTextField.GetTextMetrics("abcd", 12);
        // font_w holds the width of the last string measured, and four characters measure wider
        // than two.
        float four = FlashTextField.font_w;
        FlashTextField.GetTextMetrics("ab", 12);
        assertTrue(four > FlashTextField.font_w);

        FlashTextField.TextFormat format = new FlashTextField().new TextFormat();
        format.size = 12;
        format.wrapWord = true;
        Rect field = new Rect(0, 0, 10, 40);
        // In a field 10 wide and 40 high with word wrap, "abc\n\nab" draws abc and ab, both at x
        // 0. drawText returns false when nothing is cut off.
        assertFalse(FlashTextField.drawText("abc\n\nab", format, field));
        assertEquals("drawTextCallBack 400 0", lastToEngine());
        // the next call goes on where the last line ended
        FlashTextField.drawText("de", format, field);
        format.wrapWord = false;
        format.align = 1;
        // The canvas is recreated before each aligned draw, so that draw starts fresh instead of
        // continuing after the earlier text.
        FlashTextField.FlashTextField_CanvasCreate(10, 40);
        FlashTextField.drawText("abc", format, field);
        format.align = 2;
        FlashTextField.FlashTextField_CanvasCreate(10, 40);
        FlashTextField.drawText("abcd", format, field);
        // On fresh canvases, align 1 put "abc" at x 7.0 and align 2 put "abcd" at x 3.0; "de" at
        // 2.0 is the continuation.
        assertEquals("[abc@0.0, ab@0.0, de@2.0, abc@7.0, abcd@3.0]", drawn().toString());

        // text that starts past the field's height is cut, and the canvas still goes to the engine
        FlashTextField.origin_y = 40;
        int before = engine().size();
        assertTrue(FlashTextField.drawText("more", format, field));
        assertEquals(before + 1, engine().size());
        // Still five draw events, so the cut text drew nothing while one message still reached the
        // engine.
        assertEquals(5, drawn().size());
    }
}
