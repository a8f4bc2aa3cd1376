/*
 * Runs a full-screen splash sequence, a six-entry main menu and a sound on/off screen, with the
 * public state field choosing which one paint draws and keyPressed handles. The splash advances on
 * the midlet's tick counter; once tick passes 60, paint frees the splash images, loads the saved
 * sound setting, starts the music and switches to the menu. titleImages is shared between the two
 * phases and reloaded lazily, while menuIndex serves as the menu cursor in state 2 and as the
 * sound-icon index in state 6.
 */
import com.nokia.mid.ui.FullCanvas;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuCanvas extends FullCanvas {

    /**
     * In state 2 this ranges 0 to 5 over the menu entries; in state 6 it holds 0 for sound on or 1
     * for sound off, and indexes soundIcons.
     */
    private int menuIndex = 0;

    /**
     * Holds the three splash images in state 14, then is nulled and refilled for state 2 with
     * backdrop (0), menu art (1) and cursor (2).
     */
    private Image titleImages[];

    private Image[] soundIcons;

    /**
     * Only 14 (splash), 2 (menu) and 6 (sound screen) are drawn or handled here; the other values
     * set by menu selections leave both paint and keyPressed doing nothing.
     */
    public int state;

    private ElementMidlet midlet;

    private int width;

    private int height;

    public MenuCanvas(ElementMidlet elementMidlet) {
        soundIcons = new Image[2];
        // Fixed size used to centre images on the screen.
        width = 240;
        height = 320;
        midlet = elementMidlet;
        state = 14;
        soundIcons[0] = ElementMidlet.loadImage("sound0.png");
        soundIcons[1] = ElementMidlet.loadImage("sound1.png");
    }

    protected final void hideNotify() {
        if (midlet.soundOn) {
            midlet.stopSound();
        }
    }

    protected final void keyPressed(int keyCode) {
        int gameAction = getGameAction(keyCode);
        if (state == 2) {
            // The cursor wraps: UP at entry 0 goes to 5, and DOWN at entry 5 goes back to 0.
            if (gameAction == Canvas.UP) {
                if (menuIndex == 0) {
                    menuIndex = 5;
                } else {
                    menuIndex--;
                }
            } else if (gameAction == Canvas.DOWN) {
                if (menuIndex == 5) {
                    menuIndex = 0;
                } else {
                    menuIndex++;
                }
            } else if (gameAction == Canvas.FIRE || keyCode == -6) {
                switch (menuIndex) {
                    case 0:
                        state = 3;
                        if (midlet.soundOn) {
                            midlet.stopSound();
                        }
                        break;
                    case 1:
                        state = 4;
                        if (midlet.soundOn) {
                            midlet.stopSound();
                        }
                        // Only this entry resets the cursor; entries 0, 3 and 4 keep it where it
                        // was.
                        menuIndex = 0;
                        break;
                    case 2:
                        state = 6;
                        // The sound screen opens with the icon matching the current setting, 0
                        // when on and 1 when off.
                        if (!midlet.soundOn) {
                            menuIndex = 1;
                            break;
                        }
                        menuIndex = 0;
                        break;
                    case 3:
                        state = 5;
                        break;
                    case 4:
                        state = 17;
                        break;
                    case 5:
                        midlet.quit();
                        break;
                }
            }
            return;
        }
        if (state == 6) {
            if (gameAction == Canvas.UP) {
                menuIndex = 0;
                if (!midlet.soundOn) {
                    midlet.soundOn = true;
                    midlet.playSound("/res/sound/bg.mid", -1);
                }
            } else if (gameAction == Canvas.DOWN) {
                menuIndex = 1;
                if (midlet.soundOn) {
                    midlet.stopSound();
                }
                midlet.soundOn = false;
            } else if (gameAction == Canvas.FIRE || keyCode == -6 || keyCode == -7) {
                menuIndex = 2;
                state = 2;
                midlet.saveSoundSetting();
            }
        }
    }

    protected final void paint(Graphics g) {
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        if (state == 14) {
            if (titleImages == null) {
                titleImages = new Image[3];
                titleImages[0] = ElementMidlet.loadImage("logo/logo0.png");
                titleImages[1] = ElementMidlet.loadImage("logo/logo1.png");
                titleImages[2] = ElementMidlet.loadImage("menu/menu0.png");
            }
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, width, height);
            // Each image shows for about 20 ticks, so tick 35 draws logo1; on the frame where tick
            // first exceeds 60, only the white fill is drawn.
            if (midlet.tick >= 0 && midlet.tick <= 20) {
                g.drawImage(titleImages[0], width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
            } else if (midlet.tick > 20 && midlet.tick <= 40) {
                g.drawImage(titleImages[1], width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
            } else if (midlet.tick > 40 && midlet.tick <= 60) {
                g.drawImage(titleImages[2], width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
            } else if (midlet.tick > 60) {
                // Dropping the references before the gc call lets the splash images be collected
                // before the next state-2 paint loads the menu images.
                titleImages[0] = null;
                titleImages[1] = null;
                titleImages[2] = null;
                titleImages = null;
                System.gc();
                state = 2;
                midlet.soundOn = midlet.loadSoundSetting();
                midlet.playSound("/res/sound/bg.mid", -1);
            }
        } else if (state == 2) {
            // Loads menu1 to menu3 the first time the menu is painted.
            if (titleImages == null) {
                titleImages = new Image[3];
                for (int i = 0; i < titleImages.length; i++) {
                    titleImages[i] = ElementMidlet.loadImage("menu/menu" + (i + 1) + ".png");
                }
            }
            drawBackdrop(g);
            g.drawImage(titleImages[1], width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
            // Cursor y steps 16 px per entry, so entry 5 is drawn at y = 190.
            g.drawImage(titleImages[2], 70, 110 + 16 * menuIndex, Graphics.LEFT | Graphics.TOP);
        } else if (state == 6) {
            drawBackdrop(g);
            g.drawImage(soundIcons[menuIndex], width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
        }
    }

    private void drawBackdrop(Graphics g) {
        g.setColor(0);
        g.fillRect(0, 0, 176, 208);
        g.drawImage(titleImages[0], width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
    }

    /**
     * Music restarts whenever the canvas is shown, whatever the value of soundOn.
     */
    protected final void showNotify() {
        midlet.playSound("/res/sound/bg.mid", -1);
    }
}
