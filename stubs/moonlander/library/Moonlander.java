// A replacement of the Moonlander library, which no registry here serves, written from its calls in
// trekt.java with only the members that the sketch calls. The sync tracks come from the Rocket sync
// editor's saved XML in the sketch's data file syncdata.rocket; the time follows the soundtrack that
// Minim plays, or, where no sound device can be had, the clock from start().
package moonlander.library;

import java.util.HashMap;

import ddf.minim.AudioPlayer;
import ddf.minim.Minim;
import processing.core.PApplet;
import processing.data.XML;

public class Moonlander {
  PApplet applet;
  String soundtrack;
  double rowsPerSecond;
  HashMap<String, XML[]> tracks = new HashMap<String, XML[]>();
  AudioPlayer player;
  int startMillis;
  double time;

  public static Moonlander initWithSoundtrack(PApplet applet, String soundtrack, int bpm, int rowsPerBeat) {
    Moonlander moonlander = new Moonlander();
    moonlander.applet = applet;
    moonlander.soundtrack = soundtrack;
    moonlander.rowsPerSecond = bpm / 60.0 * rowsPerBeat;
    for (XML track : applet.loadXML("syncdata.rocket").getChildren("track")) {
      moonlander.tracks.put(track.getString("name"), track.getChildren("key"));
    }
    return moonlander;
  }

  public void start() {
    player = new Minim(applet).loadFile(soundtrack);
    if (player != null) player.play();
    startMillis = applet.millis();
  }

  public void update() {
    time = (player != null ? player.position() : applet.millis() - startMillis) / 1000.0;
  }

  public double getCurrentTime() {
    return time;
  }

  public double getCurrentRow() {
    return time * rowsPerSecond;
  }

  // Before the first key a track reads the first key's value, after the last key the last one; a
  // track that the file does not hold reads 0.
  public double getValue(String track) {
    XML[] keys = tracks.get(track);
    if (keys == null || keys.length == 0) return 0;
    double row = getCurrentRow();
    int i = 0;
    while (i + 1 < keys.length && keys[i + 1].getInt("row") <= row) i++;
    double value = keys[i].getDouble("value");
    if (i + 1 == keys.length || row < keys[i].getInt("row")) return value;
    double t = (row - keys[i].getInt("row")) / (keys[i + 1].getInt("row") - keys[i].getInt("row"));
    switch (keys[i].getInt("interpolation")) {
      case 0: t = 0; break;                    // step
      case 2: t = t * t * (3 - 2 * t); break;  // smooth
      case 3: t = t * t; break;                // ramp
    }                                          // 1: linear
    return value + (keys[i + 1].getDouble("value") - value) * t;
  }

  public int getIntValue(String track) {
    return (int) getValue(track);
  }
}
