/*
 * The map editor screen: it holds one GameMap, a MapRenderer viewport onto it and a scroll
 * position in pixels, and it hands tick, render and click events to whichever Mode is current.
 * setMode switches modes by running cleanup on the old one and init on the new one. Loading and
 * saving run inside an AsynchronousPanel using Java object serialization of the whole GameMap, and
 * their completion callbacks reset the undo history or the modified flag. Undo is a bounded stack
 * of UndoAction objects, which pushUndos and popUndos can swap for a fresh stack and back. A
 * static instance, set on registration, lets openEditor create and open the screen from outside,
 * and onOpen loads the current map file if no map is set yet.
 */
package droid.editor;

import com.shavenpuppy.jglib.sprites.Sprite;

import droid.ActionListener;
import droid.DroidGameState;
import droid.GameMap;
import droid.LevelColorsFeature;
import droid.MapClip;
import droid.MapRenderer;
import droid.MapStorage;
import droid.Paradroid;
import droid.Res;
import droid.SFX;
import droid.Tile;
import droid.UndoAction;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

import net.puppygames.applet.Area;
import net.puppygames.applet.Game;
import net.puppygames.applet.Screen;
import net.puppygames.applet.effects.LabelEffect;
import net.puppygames.applet.widgets.AsynchronousOperation;
import net.puppygames.applet.widgets.AsynchronousPanel;

import org.lwjgl.input.Keyboard;
import org.lwjgl.input.Mouse;
import org.lwjgl.util.Color;
import org.lwjgl.util.Dimension;
import org.lwjgl.util.Point;
import org.lwjgl.util.ReadablePoint;
import org.lwjgl.util.Rectangle;

/**
 * The editor screen.
 */
public class EditorScreen extends Screen implements EditorConstants {
  /**
   * Set by doRegister and cleared by doDeregister; openEditor and getInstance rely on it, so the
   * screen must be registered before openEditor is called.
   */
  private static EditorScreen instance;

  /**
   * addUndoAction drops the oldest entry once the stack holds this many, so at most 256 undo steps
   * survive.
   */
  private static final int MAX_UNDOS = 256;

  /**
   * Shared with the renderer in onOpen and moved by setPos to the current scroll position, so
   * effects drawn through it follow the scrolled view.
   */
  private static final Point effectOffset = new Point();

  /**
   * Receives every tick, render, postRender and click; it is null only before the first setMode.
   */
  private transient Mode mode;
  /**
   * The mode that was current before the latest setMode, restored by resetMode; it is null until a
   * second mode has been set.
   */
  private transient Mode lastMode;
  /**
   * The mode objects are built once in doCreateScreen and reused on every switch, so any state
   * they keep survives between uses.
   */
  private transient Mode MODE_DRAW;
  private transient Mode MODE_CHOOSE;
  private transient Mode MODE_MINIMAP;
  private transient Mode MODE_TELEPORT_DESTINATION;
  private transient ModeSetWayPoint MODE_WAYPOINT;
  /**
   * Only stored and read back through isHudVisible and setHudVisible here.
   */
  private transient boolean hudVisible = false;
  /**
   * The modified indicator is shown only when both this and modified are true.
   */
  private transient boolean modifiedVisible = false;

  // Game state
  private transient MapRenderer renderer;
  private transient GameMap map;
  /**
   * Scroll offset in pixels of the view, kept by setPos between 0 and (map size minus renderer
   * size) times TILE_SIZE.
   */
  private transient int posX, posY;
  /**
   * Map tile coordinates under the cursor as set by a mode; setModeForTarget inspects the tiles
   * here.
   */
  private transient int targetX, targetY;
  private transient Sprite mousePointer;
  /**
   * Stored for the modes, which read and write it to tell a new press from a held button.
   */
  private transient boolean mouseWasDown;

  /**
   * Unsaved-changes flag, cleared by setMap and by a successful save, and set by cut and paste.
   */
  private transient boolean modified;

  private transient Area editorArea;

  // The tile chooser
  private transient TileChooser tileChooser;
  private transient Area chooseArea;

  // Old position
  private transient int oldPosX;
  /**
   * Scroll position captured at the start of each tick, before mode.tick may move the view.
   */
  private transient int oldPosY;

  // Undo
  private transient Stack undoActions;
  /**
   * Saved undo stacks, so a nested activity can get its own history through pushUndos and later
   * restore the outer one with popUndos.
   */
  private transient Stack undoActionsStack;

  // Drag area
  private transient Rectangle selectionArea;
  /**
   * Tile corners of a drag in either order; computeDrag normalises them into selectionArea.
   */
  private transient Point dragEnd;
  private transient Point dragStart;

  // Clipboard
  private transient MapStorage clipboard;

  // Save/open operations
  private transient Runnable reOpenRunnable;

  // Option
  private transient boolean forceSaveAs;

  // Zoom-to
  private transient Point zoomTo;

  /**
   * The editor is built in doCreateScreen rather than here, so nothing but the name is set up
   * until the screen is created.
   */
  public EditorScreen(String name) {
    super(name);
  }

  /* @see net.puppygames.applet.Screen#doRegister() */
  protected void doRegister() {
    instance = this;
  }

  /* @see net.puppygames.applet.Screen#doDeregister() */
  protected void doDeregister() {
    instance = null;
  }

  /* @see net.puppygames.applet.Screen#doCreateScreen() */
  protected void doCreateScreen() throws Exception {
    // Creates the mode objects and both undo stacks once per creation; doCleanup only empties the
    // stacks, so they are reused on the next open.
    editorArea = getArea("editor");

    MODE_DRAW = new ModeDraw(this);
    MODE_CHOOSE = new ModeChoose(this);
    MODE_MINIMAP = new ModeMinimap(this);
    MODE_TELEPORT_DESTINATION = new ModeTeleportDestination(this);
    MODE_WAYPOINT = new ModeSetWayPoint(this);

    undoActions = new Stack();
    undoActionsStack = new Stack();
  }

  public static void openEditor(GameMap map) {
    // If create throws, the trace is printed and the screen stays uncreated, so the second check
    // skips opening instead of opening a half-built screen.
    if (!instance.isCreated()) {
      try {
        instance.create();
      } catch (Exception e) {
        e.printStackTrace(System.err);
      }
    }
    if (instance.isCreated()) {
      instance.open();
      // A null map keeps whatever map is already loaded.
      if (map != null) {
        instance.setMap(map);
      }
    }
  }

  /**
   * Runs a pending action once when this screen comes back to the front, as it does after the
   * filename screen shown by saveAs, then clears it so a later reopen does not repeat it.
   */
  protected void onReopen() {
    if (reOpenRunnable != null) {
      reOpenRunnable.run();
      reOpenRunnable = null;
    }
  }

  /**
   * On a button clicked
   *
   * @param id
   */
  protected void onClicked(String id) {
    // All button handling belongs to the current mode.
    mode.onClicked(id);
  }

  private void enableControls() {
    // The modified indicator needs both the flag and the visibility switch, and the mode then
    // refreshes its own controls.
    setVisible(INFO_MODIFIED, modified && modifiedVisible);

    if (mode != null) {
      mode.updateControls();
    }
  }

  public void setModified(boolean modified) {
    // enableControls runs even when the flag does not change, so the controls are refreshed on
    // every call.
    if (this.modified != modified) {
      this.modified = modified;
    }
    enableControls();
  }

  public void setModifiedVisible(boolean newModifiedVisible) {
    modifiedVisible = newModifiedVisible;
    enableControls();
  }

  private void setMap(GameMap map) {
    // Passing the map that is already set does nothing. The renderer must exist, so this works
    // only after onOpen. Undo history is not cleared here, and callers clear it themselves.
    if (this.map != map) {
      this.map = map;
      renderer.setMap(this.map);
      this.map.setUndoEnabled(true);
      setModified(false);
    }
  }

  /**
   * Create a new map
   */
  public void newMap() {
    // Clearing map first makes sure setMap's identity check passes and the new map is installed.
    undoActions.clear();
    map = null;
    // A 64 by 64 map filled with the tile set's default tile index; tileChooser is created in
    // onOpen, so this needs the screen to be open.
    setMap(new GameMap(64, 64, tileChooser.getTileSet().getDefault().getIndex()));
    Paradroid.setCurrentMap("untitled.map");
    // Makes the first save of a new map ask for a filename instead of writing untitled.map
    // directly.
    forceSaveAs = true;

    LabelEffect fx = new LabelEffect(Res.getBigFont(), "NEW MAP CREATED", Color.WHITE, Color.BLUE, 120, 30);
    fx.setLocation(160, 160);
    fx.spawn(this);

    LabelEffect fx2 = new LabelEffect(Res.getSmallFont(), tileChooser.getTileSet().getDescription(), Color.WHITE, Color.BLUE, 120, 30);
    fx2.setLocation(160, 140);
    fx2.spawn(this);

    SFX.newGame();
  }

  /**
   * Load a map
   */
  public void loadMap() {
    // Resolved now from the current map name, so changing the name while loading does not affect
    // this load.
    final File mapFile = new File(Paradroid.getCurrentMap());
    new AsynchronousPanel(new Dimension((int) (Game.getWidth() * 0.75), (int) (Game.getHeight() * 0.5)), true, new AsynchronousOperation() {
      private String errorMessage;
      private GameMap newMap;

      /* @see net.puppygames.applet.widgets.AsynchronousOperation#run() */
      public void run() throws Exception {
        InputStream fis = null;
        BufferedInputStream bis = null;
        ObjectInputStream ois = null;
        try {
          // Open the map (the one that ships with the game is on the classpath until saved as a file, as the game reads it)
          fis = mapFile.exists() || !mapFile.getPath().equals(DroidGameState.getDefaultMap()) ? new FileInputStream(mapFile) : EditorScreen.class.getResourceAsStream("/" + mapFile);
          bis = new BufferedInputStream(fis);
          ois = new ObjectInputStream(bis);

          // Read the map
          newMap = (GameMap) ois.readObject();

        } catch (Exception e) {
          // onCompleted treats a non-null message as failure and leaves the current map untouched.
          errorMessage = "Load Failed: "+e.getMessage();
          e.printStackTrace(System.err);
          throw e;

        } finally {
          // Closing the innermost stream releases the file for all three wrappers.
          if (fis != null) {
            try {
              fis.close();

            } catch (Exception e) {
              // Ignore
            }
          }
        }
      }

      // Clears the old map's undo history before installing the new map, so no undo can act on a
      // map that is no longer shown.
      public void onCompleted() {
        if (errorMessage == null) {
          undoActions.clear();
          setMap(newMap);

          LabelEffect fx = new LabelEffect(Res.getBigFont(), "MAP LOADED", Color.WHITE, Color.BLUE, 120, 30);
          fx.setLocation(160, 160);
          fx.spawn(EditorScreen.this);

          SFX.newGame();

          // Position map screen at starting point if requested
          if (zoomTo != null) {
            // zoomTo is in pixels and is centred by subtracting half the screen; for example
            // (2000, 1000) on an 800 by 600 screen gives (1600, 700) before setPos clamps it. It
            // is cleared so only one load uses it.
            setPos(zoomTo.getX() - Game.getWidth() / 2, zoomTo.getY() - Game.getHeight() / 2);
            zoomTo = null;
          } else {
            // Puts the start tile five tiles in from the top-left corner of the view; a start near
            // the map edge gives a negative position, which setPos clamps to 0.
            setPos(((newMap.getStartX() - 5) * MapRenderer.TILE_SIZE), ((newMap.getStartY() - 5) * MapRenderer.TILE_SIZE));
          }
        }
      }

      /* @see net.puppygames.applet.widgets.AsynchronousOperation#cancel() */
      public boolean cancel() {
        return false;
      }

      /* @see net.puppygames.applet.widgets.AsynchronousOperation#getDuration() */
      public int getDuration() {
        return 0;
      }

      /* @see net.puppygames.applet.widgets.AsynchronousOperation#getErrorMessage() */
      public String getErrorMessage() {
        return errorMessage;
      }

      /* @see net.puppygames.applet.widgets.AsynchronousOperation#getProgress() */
      public int getProgress() {
        return 0;
      }

      /* @see net.puppygames.applet.widgets.AsynchronousOperation#getTitle() */
      public String getTitle() {
        return "Please Wait";
      }

      /* @see net.puppygames.applet.widgets.AsynchronousOperation#getMessage() */
      public String getMessage() {
        return "Loading map...";
      }
    }).spawn(this);
  }

  /**
   * Save as...
   */
  public void saveAs(final Runnable onSuccess) {
    // The action is registered before the filename screen is shown, so that it runs in onReopen
    // when this screen returns. It saves only if OK was clicked, and it saves with the overwrite
    // check on.
    setReOpenRunnable(new Runnable() {
      public void run() {
        if (EnterFilenameScreen.isOKClicked()) {
          Paradroid.setCurrentMap(EnterFilenameScreen.getFilename());
          forceSaveAs = false;
          saveMap(onSuccess, true);
        }
      }
    });
    EnterFilenameScreen.show();
    EnterFilenameScreen.setFilename(Paradroid.getCurrentMap());
    EnterFilenameScreen.setTitle("Save Map");
  }

  /**
   * Save the map
   */
  public void saveMap(final Runnable onSuccess, boolean checkExists) {
    // The flag is cleared before the filename prompt, so if that prompt is dismissed without OK
    // the next save writes straight to the current name.
    if (forceSaveAs) {
      forceSaveAs = false;
      saveAs(onSuccess);
      return;
    }

    final File file = new File(Paradroid.getCurrentMap());
    // With checkExists false an existing file is overwritten without asking.
    if (checkExists && file.exists()) {
      Res.getYesNoCancelDialog().doModal("Confirm Overwrite", "The file "+file+" already exists.\n\n"
          + "If you overwrite it, you will lose it forever. Do you want to save the map over it?", new Runnable() {
        public void run() {
          // Option 1 leaves the file alone, option 2 writes over it, and option 3 goes through
          // saveAs to pick another name, passing onSuccess along.
          switch (Res.getYesNoCancelDialog().getOption()) {
            case 1 :
              // do nothing
              break;

            case 2 :
              doSaveMap(file, onSuccess);
              break;

            case 3 :
              saveAs(onSuccess);
              break;

            default :
              assert false;
          }
        }
      });

    } else {
      doSaveMap(file, onSuccess);
    }
  }

  /**
   * onSuccess runs only after a successful write.
   */
  private void doSaveMap(final File file, final Runnable onSuccess) {
    new AsynchronousPanel(new Dimension((int) (Game.getWidth() * 0.75), (int) (Game.getHeight() * 0.5)), true, new AsynchronousOperation() {
      private String errorMessage;

      /* @see net.puppygames.applet.widgets.AsynchronousOperation#run() */
      public void run() throws Exception {
        FileOutputStream fos = null;
        BufferedOutputStream bos = null;
        ObjectOutputStream oos = null;
        try {
          // Open the map file
          fos = new FileOutputStream(file);
          bos = new BufferedOutputStream(fos);
          oos = new ObjectOutputStream(bos);

          // Write the map
          oos.writeObject(map);
          oos.flush();
          bos.flush();
          fos.flush();

        } catch (Exception e) {
          errorMessage = "Failed to save map: "+e;
          throw e;

        } finally {
          // Each layer is closed on its own with errors ignored, so a failure closing one layer
          // still lets the others close.
          if (oos != null) {
            try {
              oos.close();

            } catch (Exception e) {
            }
          }
          if (bos != null) {
            try {
              bos.close();

            } catch (Exception e) {
            }
          }
          if (fos != null) {
            try {
              fos.close();

            } catch (Exception e) {
            }
          }
        }
      }

      /* @see net.puppygames.applet.widgets.AsynchronousOperation#onCompleted() */
      public void onCompleted() {
        // The modified flag is cleared and onSuccess is run only when no error was recorded.
        if (errorMessage == null) {
          LabelEffect fx = new LabelEffect(Res.getBigFont(), "MAP SAVED", Color.WHITE, Color.BLUE, 120, 30);
          fx.setLocation(160, 160);
          fx.spawn(EditorScreen.this);

          SFX.gameOver();

          setModified(false);

          if (onSuccess != null) {
            onSuccess.run();
          }
        }
      }

      /* @see net.puppygames.applet.widgets.AsynchronousOperation#cancel() */
      public boolean cancel() {
        return false;
      }

      /* @see net.puppygames.applet.widgets.AsynchronousOperation#getDuration() */
      public int getDuration() {
        return 0;
      }

      /* @see net.puppygames.applet.widgets.AsynchronousOperation#getProgress() */
      public int getProgress() {
        return 0;
      }

      /* @see net.puppygames.applet.widgets.AsynchronousOperation#getErrorMessage() */
      public String getErrorMessage() {
        return errorMessage;
      }

      /* @see net.puppygames.applet.widgets.AsynchronousOperation#getTitle() */
      public String getTitle() {
        return "Saving Map";
      }

      /* @see net.puppygames.applet.widgets.AsynchronousOperation#getMessage() */
      public String getMessage() {
        return "Please Wait...";
      }
    }).spawn(this);
  }

  /* @see net.puppygames.applet.Screen#onOpen() */
  protected void onOpen() {
    // The view fills the window, a tile over each edge
    renderer = new MapRenderer(this, Game.getWidth() / MapRenderer.TILE_SIZE + 2, Game.getHeight() / MapRenderer.TILE_SIZE + 2);
    renderer.setOrigin(-MapRenderer.TILE_SIZE, -MapRenderer.TILE_SIZE);
    renderer.setMode(MapRenderer.MODE_EDIT);
    renderer.setEffectOffset(effectOffset);
    // The colours of level 0 are used for every map in the editor.
    renderer.setColors(LevelColorsFeature.getColors(0).getColors());

    // Allocate mouse pointer
    mousePointer = allocateSprite(this);
    mousePointer.setLayer(11);
    mousePointer.setImage(Res.getMousePointer());

    Area chooserArea = getArea(ID_PALETTE);
    // The chooser is rebuilt on every open from the palette area's layer and bounds.
    tileChooser = new TileChooser(chooserArea.getLayer(), chooserArea.getBounds());
    setMode(MODE_DRAW);

    // Loads only when nothing is loaded yet, so reopening the editor keeps the map and its edits.
    if (map == null) {
      loadMap();
    }
  }

  /**
   * Set the mode
   *
   * @param mode
   */
  private void setMode(Mode mode) {
    // The old mode is cleaned up before the new one initialises, so the two never both hold their
    // resources.
    if (this.mode != null) {
      this.mode.cleanup();
    }
    lastMode = this.mode;
    this.mode = mode;
    // Every area is hidden first, so only the new mode's info area is shown.
    hideAllAreas();
    setVisible(mode.getInfoArea(), true);
    mode.init();

    enableControls();
  }

  /**
   * Try to update the mode to reflect the current cursor position
   * @return boolean
   */
  public boolean setModeForTarget() {
    // Check for teleporter
    final Tile[] tiles = map.getTile(targetX, targetY, null);
    // A null first layer means no tile at the target, and no mode change happens.
    if (tiles[0] == null)
      return false;
    // Pre-decrement checks layers 2, 1 and 0, topmost first; if none of them is a teleport the
    // method returns false before index goes below zero.
    int index = 3;
    do {
      if (--index < 0)
        return false;
    } while (!tiles[index].isTeleport());

    // Undo of this step returns to draw mode, so the switch can be reversed like an edit.
    addUndoAction(new UndoAction() {
      public void doUndo() {
        setDrawMode();
      }
    });
    setTeleportDestinationMode();

    return true;
  }

  /**
   * Set the teleport destination mode
   */
  public void setTeleportDestinationMode() {
    setMode(MODE_TELEPORT_DESTINATION);
  }

  /* @see net.puppygames.applet.Screen#onClose() */
  protected void onClose() {
  }

  /* @see net.puppygames.applet.Screen#doCleanup() */
  protected void doCleanup() {
    // Releases the sprite and renderer and drops the map, so the next onOpen builds a fresh
    // renderer and loadMap runs again.
    mode.cleanup();
    if (mousePointer != null) {
      mousePointer.deallocate();
      mousePointer = null;
    }
    if (renderer != null) {
      renderer.cleanup();
      renderer = null;
    }
    map = null;
    undoActions.clear();
    undoActionsStack.clear();
  }

  /* @see net.puppygames.applet.Screen#preRender() */
  protected void preRender() {
    mode.render();
  }

  /* @see net.puppygames.applet.Screen#postRender() */
  protected void postRender() {
    mode.postRender();
  }

  /**
   * Handle screen scrolling
   */
  public void handleScrolling() {
    // The mouse scrolls only when it sits on the outermost pixel row or column and keeps moving
    // outward, by its own delta.
    int mx = getMouseX();
    int my = getMouseY();
    int dx = Mouse.getDX();
    int dy = Mouse.getDY();

    if (mx == 0 && dx < 0) {
      posX = Math.max(posX + dx, 0);
    } else if (mx == Game.getWidth() - 1 && dx > 0) {
      posX = Math.min(posX + dx, (map.getWidth() - renderer.getWidth()) * MapRenderer.TILE_SIZE);
    }
    // Row 0 with a negative delta lowers posY, matching the down arrow below, and the up arrow
    // raises posY.
    if (my == 0 && dy < 0) {
      posY = Math.max(posY + dy, 0);
    } else if (my == Game.getHeight() - 1 && dy > 0) {
      posY = Math.min(posY + dy, (map.getHeight() - renderer.getHeight()) * MapRenderer.TILE_SIZE);
    }

    // Arrow keys move by SCROLL_SPEED pixels, or by FAST_SCROLL_SPEED with left shift held,
    // clamped to the same bounds as setPos.
    if (Keyboard.isKeyDown(Keyboard.KEY_RIGHT) && (posX < (map.getWidth() - renderer.getWidth()) * MapRenderer.TILE_SIZE)) {
      posX = Math.min(posX + (Keyboard.isKeyDown(Keyboard.KEY_LSHIFT) ? FAST_SCROLL_SPEED : SCROLL_SPEED), (map.getWidth() - renderer.getWidth()) * MapRenderer.TILE_SIZE);
    }
    if (Keyboard.isKeyDown(Keyboard.KEY_LEFT) && (posX > 0)) {
      posX = Math.max(posX - (Keyboard.isKeyDown(Keyboard.KEY_LSHIFT) ? FAST_SCROLL_SPEED : SCROLL_SPEED), 0);
    }

    if (Keyboard.isKeyDown(Keyboard.KEY_UP) && (posY < (map.getHeight() - renderer.getHeight()) * MapRenderer.TILE_SIZE)) {
      posY = Math.min(posY + (Keyboard.isKeyDown(Keyboard.KEY_LSHIFT) ? FAST_SCROLL_SPEED : SCROLL_SPEED), (map.getHeight() - renderer.getHeight()) * MapRenderer.TILE_SIZE);
    }
    if (Keyboard.isKeyDown(Keyboard.KEY_DOWN) && (posY > 0)) {
      posY = Math.max(posY - (Keyboard.isKeyDown(Keyboard.KEY_LSHIFT) ? FAST_SCROLL_SPEED : SCROLL_SPEED), 0);
    }
  }

  /**
   * Handle scrolling for the minimap screen
   */
  public void handleMinimapScrolling() {
    // The minimap steps one tile per tick, or a whole renderer width or height with left shift
    // held.
    if (Keyboard.isKeyDown(Keyboard.KEY_RIGHT) && (posX < (map.getWidth() - renderer.getWidth()) * MapRenderer.TILE_SIZE)) {
      posX = Math.min(
          posX + (Keyboard.isKeyDown(Keyboard.KEY_LSHIFT) ? MapRenderer.TILE_SIZE * renderer.getWidth() : MapRenderer.TILE_SIZE),
          (map.getWidth() - renderer.getWidth()) * MapRenderer.TILE_SIZE);
    }
    if (Keyboard.isKeyDown(Keyboard.KEY_LEFT) && (posX > 0)) {
      posX = Math.max(posX - (Keyboard.isKeyDown(Keyboard.KEY_LSHIFT) ? MapRenderer.TILE_SIZE * renderer.getWidth() : MapRenderer.TILE_SIZE), 0);
    }

    if (Keyboard.isKeyDown(Keyboard.KEY_UP) && (posY < (map.getHeight() - renderer.getHeight()) * MapRenderer.TILE_SIZE)) {
      posY = Math.min(
          posY + (Keyboard.isKeyDown(Keyboard.KEY_LSHIFT) ? MapRenderer.TILE_SIZE * renderer.getHeight() : MapRenderer.TILE_SIZE),
          (map.getHeight() - renderer.getHeight()) * MapRenderer.TILE_SIZE);
    }
    if (Keyboard.isKeyDown(Keyboard.KEY_DOWN) && (posY > 0)) {
      posY = Math.max(posY - (Keyboard.isKeyDown(Keyboard.KEY_LSHIFT) ? MapRenderer.TILE_SIZE * renderer.getHeight() : MapRenderer.TILE_SIZE), 0);
    }
  }

  /**
   * @return an <code>ActionListener</code>
   */
  public ActionListener getActionListener(int mapx, int mapy, int mx, int my) {
    // The returned listener works on whatever map is current when it is called, not on the map
    // that was current when it was created.
    return new ActionListener() {
      public GameMap getMap() {
        return map;
      }
      public void teleport(ReadablePoint destination, int type) {
        // Push an undo action to transport us back to where this teleport came from on undo
        addUndoAction(new UndoAction() {
          int undoX;
          int undoY;
          UndoAction mapUndoAction;

          {
            this.undoX = getPosX();
            this.undoY = getPosY();
            this.mapUndoAction = getMap().getUndoAction();
          }

          /* @see droid.UndoAction#doUndo() */
          public void doUndo() {
            setPos(undoX, undoY);
            if (mapUndoAction != null) {
              mapUndoAction.doUndo();
            }
          }
        });

        // Half the screen plus half a tile. With a 640-pixel width and 16-pixel tiles, ox is 328,
        // and a destination at column 50 gives 800 minus 328, which is 472 before clamping.
        int ox = (Game.getWidth() + MapRenderer.TILE_SIZE) / 2;
        int oy = (Game.getHeight() + MapRenderer.TILE_SIZE) / 2;
        setPos(Math.min(Math.max(0, (destination.getX() * MapRenderer.TILE_SIZE) - ox), (getMap().getWidth() - getRenderer().getWidth()) * MapRenderer.TILE_SIZE), Math.min(Math.max(0,
            (destination.getY() * MapRenderer.TILE_SIZE) - oy), (getMap().getHeight() - getRenderer().getHeight()) * MapRenderer.TILE_SIZE));
      }
    };
  }

  /* @see net.puppygames.applet.Screen#doTick() */
  protected void doTick() {
    // While another panel blocks the screen or it is disabled, the pointer is hidden and the mode
    // gets no tick.
    if (!isBlocked() && isEnabled()) {
      mousePointer.setVisible(true);

      // Snapshotted before mode.tick, so the mode can compare against the position it started the
      // tick with.
      oldPosX = posX;
      oldPosY = posY;
      mousePointer.setLocation(getMouseX(), getMouseY(), 0);

      mode.tick();

    } else {
      mousePointer.setVisible(false);
    }
  }

  /**
   * Convert mouse X to map X
   *
   * @param mousex
   * @return <code>int</code>
   */
  public int mouseXToMapX(int mousex) {
    // The origin is negative, so subtracting it adds one tile; at mouse 0 and posX 0 this gives
    // column 1, and mapXtoScreenX(1) gives 0 back.
    return (mousex + posX - renderer.getOriginX()) / MapRenderer.TILE_SIZE;
  }

  /**
   * Convert mouse Y to map Y
   *
   * @param mousey
   * @return <code>int</code>
   */
  public int mouseYToMapY(int mousey) {
    return (mousey + posY - renderer.getOriginY()) / MapRenderer.TILE_SIZE;
  }

  /**
   * Convert map X to screen X
   *
   * @param mapx
   * @return <code>int</code>
   */
  public int mapXtoScreenX(int mapx) {
    // This is the inverse of mouseXToMapX; it gives the pixel of the tile's left edge.
    return (mapx * MapRenderer.TILE_SIZE) - posX + renderer.getOriginX();
  }

  /**
   * Convert map Y to screen Y
   *
   * @param mapy
   * @return <code>int</code>
   */
  public int mapYtoScreenY(int mapy) {
    return (mapy * MapRenderer.TILE_SIZE) - posY + renderer.getOriginY();
  }

  /* @see net.puppygames.applet.Screen#onHover(java.lang.String, boolean) */
  protected void onHover(String id, boolean on) {
  }

  /**
   * Hide all areas
   */
  public void hideAllAreas() {
    // Hides every area, including ones that a mode's init turns on again.
    List areas = getAreas();
    for (Iterator i = areas.iterator(); i.hasNext();) {
      Area a = (Area) i.next();
      a.setVisible(false);
    }
  }

  public void undo() {
    if (undoActions.isEmpty())
      return;

    // Most recent action first; the stack's other entries stay for later undos.
    UndoAction lastAction = (UndoAction) undoActions.pop();
    lastAction.doUndo();
    enableControls();
  }

  public boolean canUndo() {
    return !undoActions.isEmpty();
  }

  public void pushUndos() {
    // The current history is set aside and a fresh empty stack starts; it must be paired with
    // popUndos, which throws on an empty saved stack.
    undoActionsStack.push(undoActions);
    undoActions = new Stack();
  }

  public void popUndos() {
    undoActions = null;
    // Restores the outer history, and whatever was undoable in the nested stack is discarded.
    undoActions = (Stack) undoActionsStack.pop();
    assert undoActions != null;
  }

  public void addUndoAction(UndoAction undo) {
    // A null action is ignored, so callers can pass map.getUndoAction() directly even when it
    // returns null.
    if (undo == null)
      return;
    if (undoActions.size() == MAX_UNDOS) {
      // Index 0 is the bottom of the stack, the oldest action, so the newest 256 are kept.
      undoActions.remove(0);
    }
    undoActions.add(undo);
    enableControls();
  }

  /**
   * Cut
   */
  public void cut() {
    // Takes the map's undo action right after the cut, so one undo reverses the whole cut.
    clipboard = map.cut(selectionArea, tileChooser.getTileSet().getDefault().getIndex());
    addUndoAction(map.getUndoAction());
    selectionArea = null;
    setModified(true);
    enableControls();
  }

  /**
   * Copy
   */
  public void copy() {
    // Copying leaves the map alone, so there is no undo entry and no modified flag.
    clipboard = map.copy(selectionArea, tileChooser.getTileSet().getDefault().getIndex());
    selectionArea = null;
    enableControls();
  }

  /**
   * Paste
   */
  public void paste(int x, int y) {
    if (clipboard == null)
      return;
    // With an empty clipboard nothing is pasted and no undo entry is added.
    map.paste(clipboard, x, y);
    addUndoAction(map.getUndoAction());
    setModified(true);
  }

  /**
   * Compute drag start/end coords
   */
  public void computeDrag() {
    // Corners may be dragged in any direction; the rectangle is inclusive, so start (5,8) and end
    // (2,3) give x 2, y 3, width 4 and height 6.
    int x0 = Math.min(dragStart.getX(), dragEnd.getX());
    int x1 = Math.max(dragStart.getX(), dragEnd.getX());
    int y0 = Math.min(dragStart.getY(), dragEnd.getY());
    int y1 = Math.max(dragStart.getY(), dragEnd.getY());

    selectionArea = new Rectangle(x0, y0, x1 - x0 + 1, y1 - y0 + 1);
  }

  public Mode getLastMode() {
    return lastMode;
  }

  public TileChooser getTileChooser() {
    return tileChooser;
  }

  public MapRenderer getRenderer() {
    return renderer;
  }

  public int getPosX() {
    return posX;
  }

  public void setPos(int posX, int posY) {
    // Both axes are clamped to 0 through (map size minus view size) times TILE_SIZE; a map smaller
    // than the view makes the upper bound negative and the position 0.
    this.posX = Math.max(0, Math.min((getMap().getWidth() - renderer.getWidth()) * MapRenderer.TILE_SIZE, posX));
    this.posY = Math.max(0, Math.min((getMap().getHeight() - renderer.getHeight()) * MapRenderer.TILE_SIZE, posY));
    effectOffset.setLocation(this.posX, this.posY);
  }

  public int getPosY() {
    return posY;
  }

  /**
   * @return Returns the targetX.
   */
  public int getTargetX() {
    return targetX;
  }

  /**
   * @param targetX  The target coordinates to set.
   */
  public void setTarget(int targetX, int targetY) {
    this.targetX = targetX;
    this.targetY = targetY;
  }

  /**
   * @return Returns the targetY.
   */
  public int getTargetY() {
    return targetY;
  }

  public int getOldPosX() {
    return oldPosX;
  }

  public void setOldPos(int oldPosX, int oldPosY) {
    this.oldPosX = oldPosX;
    this.oldPosY = oldPosY;
  }

  public int getOldPosY() {
    return oldPosY;
  }

  public MapClip getClipboard() {
    return clipboard;
  }

  public void setClipboard(MapStorage clipboard) {
    this.clipboard = clipboard;
  }

  public Rectangle getSelectionArea() {
    return selectionArea;
  }

  public Area getEditorArea() {
    return editorArea;
  }

  public void setSelectionArea(Rectangle selectionArea) {
    this.selectionArea = selectionArea;
  }

  /**
   * Return the map
   */
  public GameMap getMap() {
    return map;
  }

  public void setDrawMode() {
    setMode(MODE_DRAW);
  }

  public void setChooseMode() {
    setMode(MODE_CHOOSE);
  }

  public void setWayPointMode(int wayPoint) {
    // The mode is switched, and its init run, before the waypoint is set, so init sees the
    // previous waypoint value.
    setMode(MODE_WAYPOINT);
    MODE_WAYPOINT.setWayPoint(wayPoint);
  }

  /**
   * Enter Minimap
   */
  public void setMinimapMode() {
    setMode(MODE_MINIMAP);
  }

  /**
   * Reset last mode
   */
  public void resetMode() {
    // Returns to the mode current before the latest switch; that switch then makes the current
    // mode the new lastMode, so two calls toggle between two modes.
    setMode(lastMode);
  }

  public boolean wasMouseDown() {
    return mouseWasDown;
  }

  public void setMouseWasDown(boolean mouseWasDown) {
    this.mouseWasDown = mouseWasDown;
  }

  public void setDragStart(Point dragStart) {
    this.dragStart = dragStart;
  }

  public void setDragEnd(Point dragEnd) {
    this.dragEnd = dragEnd;
  }

  public Point getDragStart() {
    return dragStart;
  }

  public Point getDragEnd() {
    return dragEnd;
  }

  public boolean isHudVisible() {
    return hudVisible;
  }

  public void setHudVisible(boolean hudVisible) {
    this.hudVisible = hudVisible;
  }

  public boolean isModified() {
    return modified;
  }

  public void setReOpenRunnable(Runnable reOpenRunnable) {
    this.reOpenRunnable = reOpenRunnable;
  }

  /**
   * Null while the screen is not registered.
   */
  public static EditorScreen getInstance() {
    return instance;
  }

  /**
   * Designate where the editor will zoom to on a map load op
   * @param zoomTo
   */
  public void setZoomTo(Point zoomTo) {
    // Pixel coordinates used once by the next successful load, which then clears them.
    this.zoomTo = zoomTo;
  }

  /**
   * @return Returns the effectOffset.
   */
  public static ReadablePoint getEffectOffset() {
    // Updated by every setPos, so readers see the live scroll offset rather than a copy.
    return effectOffset;
  }
}
