package com.belbelor;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import stubs.DeviceProvider;

/**
 * The start command's host: plays Android's part under Robolectric. It registers the device's providers
 * (stubs.DeviceProvider), launches the launcher activity android_main the way the system does (create,
 * start, resume), prints the texts of the visible views in screen order and writes target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
  public static void main(String[] args) {
    Result r= JUnitCore.runClasses(Start.class);
    r.getFailures().forEach(f -> System.out.println(f.getTrace()));
    System.exit(r.wasSuccessful() ? 0 : 1);
  }

  public static void devices() {
    for (String a : DeviceProvider.AUTHORITIES)
      Robolectric.buildContentProvider(DeviceProvider.class).create(a);
  }

  /** Lets time pass as on a device: the app's threads run, the main looper works off what they post. */
  public static void settle() throws InterruptedException {
    for (int i= 0; i < 30; i++) {
      ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
      Thread.sleep(100);
    }
  }

  static void texts(View v, StringBuilder out) {
    if (v.getVisibility() != View.VISIBLE) return;
    if (v instanceof TextView) {
      CharSequence t= ((TextView) v).getText();
      if (t != null && t.length() > 0) out.append(t).append('\n');
    }
    if (v instanceof ViewGroup)
      for (int i= 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), out);
  }

  @Test
  public void run() throws Exception {
    devices();
    Activity a= Robolectric.buildActivity(android_main.class).setup().get();
    settle();
    View root= a.getWindow().getDecorView();
    StringBuilder out= new StringBuilder();
    texts(root, out);
    System.out.print(out);
    Bitmap b= Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
    root.draw(new Canvas(b));
    try (FileOutputStream f= new FileOutputStream("target/screen.png")) {
      b.compress(Bitmap.CompressFormat.PNG, 100, f);
    }
    System.out.println("screen: target/screen.png");
  }
}
