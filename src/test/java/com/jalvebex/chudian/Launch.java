/*
 * Brings up the API and IM server stubs on loopback, points the app at them, and launches
 * MainActivity. After letting background and main-thread work settle, it prints every visible text
 * and renders the window into target/screens/main.png at 480×800.
 */
package com.jalvebex.chudian;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.jalvebex.chudian.common.config.AppConfig;
import com.jalvebex.chudian.ui.MainActivity;
import com.jalvebex.stubs.im.ImServer;
import com.jalvebex.stubs.server.ApiServer;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The start: the server stand-ins on loopback, then the app's launcher screen; prints its texts, writes a PNG. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
  @Test public void start() throws Exception {
    // Port 0 takes a free port, and getPort reports which one.
    ApiServer api = ApiServer.start(0);
    ImServer im = ImServer.start(0);
    // Wires the two stubs together: IM resolves tokens and reports presence through the API store,
    // and the store pushes order notices through IM.
    im.setTokenResolver(api.getStore()::uidOfToken);
    im.setPresenceListener(api.getStore()::setOnline);
    api.getStore().setOrderNotifier(im::push);
    // The setting has the form host:apiPort:imPort and is read through AppConfig.
    System.setProperty(AppConfig.SETTING, "127.0.0.1:" + api.getPort() + ":" + im.getPort());
    try {
      // The user allows what the app asks for at its start.
      shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
          Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.ACCESS_COARSE_LOCATION,
          Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);
      MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
      // Twenty rounds, each a real 100 ms sleep for background threads plus 500 ms of main-looper
      // time. That totals about 2 s real and 10 s simulated for delayed tasks.
      for (int i = 0; i < 20; i++) {
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
      }
      View root = a.getWindow().getDecorView();
      print(root);
      // Measures and lays out exactly 480×800 so drawing gives a fixed-size image.
      root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
      root.layout(0, 0, 480, 800);
      Bitmap b = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
      root.draw(new Canvas(b));
      new File("target/screens").mkdirs();
      try (FileOutputStream out = new FileOutputStream("target/screens/main.png")) { b.compress(Bitmap.CompressFormat.PNG, 100, out); }
    } finally {
      im.stop();
      api.stop();
    }
  }

  /**
   * Walks the view tree depth-first, printing non-empty TextView texts, including buttons and
   * edits. An INVISIBLE or GONE view skips its whole subtree.
   */
  static void print(View v) {
    if (v.getVisibility() != View.VISIBLE) return;
    if (v instanceof TextView && ((TextView) v).getText().length() > 0) System.out.println("text: " + ((TextView) v).getText());
    if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i));
  }
}
