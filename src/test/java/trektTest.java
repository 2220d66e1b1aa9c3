/*
 * Starts the trekt sketch full screen against sync tracks written for each test, and checks a
 * single frame it captures along with the window layout and the loaded assets. run() turns a
 * compact track string into sync XML in a temporary data folder and hooks this class's draw() onto
 * the sketch. It then blocks on a latch until draw() has copied the pixels and the current row.
 * rgb() and count() read that copy afterwards. The sphere test calls initializeSphere directly and
 * starts no sketch.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.awt.Color;
import java.awt.Toolkit;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import processing.core.PApplet;

// Each test writes its own sync data into the data/ folder of a sketch folder, starts trekt with the
// arguments of its main, and reads the frame on the sketch's own thread once draw() has run.
public class trektTest {
  /**
   * Each test gets its own sketch root, so one test's data/ never reaches another.
   */
  @Rule public TemporaryFolder folder = new TemporaryFolder();

  trekt sketch;
  /**
   * draw() keeps waiting until the sync row reaches this value, so time-dependent tracks are
   * sampled past a chosen point.
   */
  double fromRow;
  /**
   * Released once by draw(); a count of zero also marks the frame as already captured.
   */
  CountDownLatch shown = new CountDownLatch(1);
  int[] pixels;
  double row;

  // Tracks as "name row:value:interpolation ... name row:value:interpolation ...".
  void run(double fromRow, String tracks) throws Exception {
    // Tests are skipped rather than failed on any platform other than Linux amd64.
    assumeTrue("JOGL 2.1.5-01 has no linux-aarch64 natives",
        "Linux amd64".equals(System.getProperty("os.name") + " " + System.getProperty("os.arch")));
    // Opening with an unnamed track lets every name word close the previous track before opening
    // its own; an empty string leaves only this empty track.
    StringBuilder xml = new StringBuilder("<tracks><track name=\"\">");
    for (String word : tracks.split(" ")) {
      String[] key = word.split(":");
      // A word with no colons is a track name, so "scene 0:4:0" becomes a scene track with one key
      // at row 0, value 4, interpolation 0.
      if (key.length == 1) xml.append("</track><track name=\"" + word + "\">");
      else xml.append("<key row=\"" + key[0] + "\" value=\"" + key[1] + "\" interpolation=\"" + key[2] + "\"/>");
    }
    xml.append("</track>");
    File data = folder.newFolder("data");
    Files.writeString(new File(data, "syncdata.rocket").toPath(), xml + "</tracks>");
    this.fromRow = fromRow;
    sketch = new trekt();
    // Processing then calls draw() below after each frame of the sketch.
    sketch.registerMethod("draw", this);
    PApplet.runSketch(new String[] { "--full-screen", "--bgcolor=#666666", "--hide-stop",
        "--sketch-path=" + folder.getRoot(), "trekt" }, sketch);
    try {
      // The finally block closes the sketch and its window even when the wait times out.
      assertTrue("a frame is drawn", shown.await(60, TimeUnit.SECONDS));
    } finally {
      sketch.dispose();
      sketch.frame.dispose();
    }
  }

  public void draw() {
    // Skipping the first frames and any row below fromRow gives the sketch time to render fully;
    // the count check stops later frames from replacing the capture.
    if (shown.getCount() == 0 || sketch.frameCount < 3 || sketch.moonlander.getCurrentRow() < fromRow) return;
    sketch.loadPixels();
    // The copy keeps the snapshot fixed while the sketch goes on drawing.
    pixels = sketch.pixels.clone();
    row = sketch.moonlander.getCurrentRow();
    shown.countDown();
  }

  int[] rgb(int x, int y) {
    int c = pixels[y * sketch.width + x];
    return new int[] { c >> 16 & 255, c >> 8 & 255, c & 255 };
  }

  int count(int r, int g, int b) {
    int n = 0;
    for (int c : pixels) {
      // A channel matches when it is within 59 of the target, so a blue target of 150 accepts 91
      // to 209.
      if (Math.abs((c >> 16 & 255) - r) < 60 && Math.abs((c >> 8 & 255) - g) < 60 && Math.abs((c & 255) - b) < 60) n++;
    }
    return n;
  }

  static final String CAMERA = "ez 0:600:0 uy 0:1:0 px 0:-67:0 py 0:-67:0 pz 0:-67:0";

  @Test
  public void startLoadsTheDataAndCentresTheDemoOnGrey() throws Exception {
    run(0, "");
    assertEquals(1280, sketch.width);
    assertEquals(720, sketch.height);
    assertEquals(new Color(0x666666), ((JFrame) sketch.frame).getContentPane().getBackground());
    assertEquals(Toolkit.getDefaultToolkit().getScreenSize(), sketch.frame.getSize());
    assertEquals((sketch.frame.getWidth() - 1280) / 2, sketch.getX());
    assertNotNull(sketch.rekt);
    assertNotNull(sketch.font);
    assertNotNull(sketch.asteroid);
    assertNotNull(sketch.dino);
    assertEquals(256, sketch.img.width);
  }

  @Test
  public void tracksInterpolateBetweenKeysAtTheCurrentRow() throws Exception {
    run(8, "scene 0:4:0 scene2 0:10:0 " + CAMERA + " background_red 0:0:1 64:255:0 background_green 0:0:2 64:255:0 background_blue 0:0:3 64:255:0");
    // Keys sit at rows 0 and 64, so t is the fraction between them. Red uses linear, green smooth
    // and blue ramp interpolation. At row 16, t is 0.25, which gives red 63, green 39 and blue 15.
    double t = row / 64;
    int[] corner = rgb(2, 2);
    assertEquals((int) (255 * t), corner[0], 1);
    assertEquals((int) (255 * t * t * (3 - 2 * t)), corner[1], 1);
    assertEquals((int) (255 * t * t), corner[2], 1);
  }

  @Test
  public void tracksHoldTheirFirstAndLastKeysAndAMissingTrackReadsZero() throws Exception {
    // Red holds its first key's 200 before row 100000, and green holds its last key's 90 from row
    // 1 on. Starting at row 2 ensures the row is past green's last key. Blue has no track and
    // reads 0.
    run(2, "scene 0:4:0 scene2 0:10:0 " + CAMERA + " background_red 100000:200:1 100001:0:0 background_green 0:0:1 1:90:1");
    assertArrayEquals(new int[] { 200, 90, 0 }, rgb(2, 2));
  }

  @Test
  public void scene1DrawsTheBlueCentreAndTheColouredSpheres() throws Exception {
    run(0, "scene 0:1:0 cubes 0:32:0 distance_center 0:100:0 box_size 0:60:0 midSize 0:40:0 palloR 0:255:0");
    assertTrue(count(0, 0, 150) > 2000);
    assertTrue(count(255, 0, 0) > 2000);
  }

  @Test
  public void scene2DrawsTheEarthInTheCentre() throws Exception {
    run(0, "scene 0:2:0 earthR 0:200:0 airSize 0:10:0 asteroidDist 0:400:0");
    assertTrue(rgb(640, 360)[0] > 50);
    assertEquals(0, rgb(100, 360)[1]);
  }

  @Test
  public void asteroidHitFlashesTheScreenGrey() throws Exception {
    run(0, "scene 0:2:0 earthR 0:200:0 asteroidHit 0:100:0");
    assertEquals(155, rgb(640, 360)[0]);
    assertEquals(155, rgb(2, 2)[2]);
  }

  @Test
  public void scene3DrawsGreenBoxes() throws Exception {
    run(0, "scene 0:3:0 boxNum 0:10:0 space 0:50:0 size 0:30:0");
    assertTrue(count(0, 110, 0) > 10000);
    assertEquals(0, count(255, 0, 0) + count(0, 0, 255));
  }

  @Test
  public void scene3PulsesTheBoxSizesByTheirSine() throws Exception {
    run(0, "scene 0:3:0 boxNum 0:10:0 space 0:50:0 size 0:-6:0");
    assertTrue(count(0, 110, 0) > 1000);
  }

  @Test
  public void scene4DrawsTheSpongeOnTheTrackBackground() throws Exception {
    run(0, "scene 0:4:0 scene2 0:1:0 " + CAMERA + " background_red 0:30:0 background_green 0:60:0 background_blue 0:90:0");
    assertArrayEquals(new int[] { 30, 60, 90 }, rgb(2, 2));
    assertTrue(count(6, 150, 16) > 10000);
  }

  @Test
  public void otherSceneValuesLeaveOnlyBlack() throws Exception {
    run(0, "scene 0:7:0 " + CAMERA + " background_red 0:30:0");
    // Every pixel must be opaque black, even though a background track is set.
    for (int c : pixels) assertEquals(0xFF000000, c);
  }

  @Test
  public void initializeSphereEndsOnThePoleForEvenAndOddHeights() {
    trekt sketch = new trekt();
    sketch.initializeSphere(30, 30);
    assertEquals(31, sketch.coorX.length);
    assertEquals(sketch.coorX[0], sketch.coorX[30], 1e-5);
    assertEquals(16, sketch.numPointsH);
    assertEquals(-1, sketch.coorY[0], 1e-6);
    assertEquals(1, sketch.coorY[15], 1e-6);
    assertEquals(0, sketch.multXZ[15], 1e-6);
    sketch.initializeSphere(30, 31);
    assertEquals(17, sketch.numPointsH);
    assertEquals(0, sketch.multXZ[16], 0);
    assertEquals(sketch.coorY[15], sketch.coorY[16], 0);
  }
}
