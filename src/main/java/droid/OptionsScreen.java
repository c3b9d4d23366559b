/*
 * Adds a mouse-speed bar display to the inherited options screen. On open it spawns the display
 * and shows Paradroid's stored speed. A click on it sets both the display and the stored speed,
 * and cleanup releases it.
 */
package droid;

import net.puppygames.applet.widgets.PowerDisplay;
import net.puppygames.applet.widgets.PowerDisplayFeature;

public class OptionsScreen extends net.puppygames.applet.screens.OptionsScreen {

  /** Mouse speed power display id */
  private static final String MOUSESPEED = "mousespeed";

  private PowerDisplayFeature mouseSpeedPowerDisplay;
  private transient PowerDisplay mouseSpeedPowerDisplayInstance;

  /**
   * @param name
   */
  public OptionsScreen(String name) {
    super(name);
  }

  protected void onClicked(String id) {
    super.onClicked(id);

    if (MOUSESPEED.equals(id)) {
      // A negative bar means the click missed every bar. Bars count from 0 and speeds from 1, so
      // bar 4 sets speed 5.
      int bar = mouseSpeedPowerDisplayInstance.getBarAt(getMouseX(), getMouseY());
      if (bar >= 0) {
        mouseSpeedPowerDisplayInstance.setUsed(bar + 1);
        Paradroid.setMouseSpeed(bar + 1);
      }
    }
  }

  protected void onOpen() {
    super.onOpen();

    mouseSpeedPowerDisplayInstance = mouseSpeedPowerDisplay.spawn(this);
    mouseSpeedPowerDisplayInstance.setUsed(Paradroid.getMouseSpeed());
  }

  protected void doCleanup() {
    super.doCleanup();

    mouseSpeedPowerDisplayInstance.cleanup();
    mouseSpeedPowerDisplayInstance = null;
  }

}
