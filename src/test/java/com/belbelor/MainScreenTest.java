package com.belbelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.elrirex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

  static Activity startMain() throws InterruptedException {
    Start.devices();
    Activity a = Robolectric.buildActivity(android_main.class).setup().get();
    Start.settle();
    return a;
  }

  /** J1: the launcher shows one block per accessible datastore, each with its last-sync line. */
  @Test
  public void mainScreenShowsTheDatastoreBlocks() throws Exception {
    Activity a = startMain();
    assertTrue(setup.engineConnected);
    assertEquals("BelbeLor", ((TextView) a.findViewById(R.id.title)).getText().toString().trim());
    List<String> shown = new ArrayList<>();
    for (int i = 0; i < 16; i++) {
      datastore ds = datastore.dsN(i);
      if (((View) ds.block).getVisibility() != View.VISIBLE) continue;
      shown.add(((TextView) ds.ds_title).getText().toString());
      assertEquals("never", ((TextView) ds.s2).getText().toString());
    }
    assertEquals(Arrays.asList("(Contacts)", "(Calendar)", "(Tasks)", "(SMS)", "(Notes)", "(Files)",
        "(Documents)", "(Call log)", "(Bookmarks)"), shown);
  }
}
