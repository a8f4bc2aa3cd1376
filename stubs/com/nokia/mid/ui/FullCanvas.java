/*
 * A small stand-in for the phone maker's full-screen UI canvas class,
 * which no registry serves. It is only a Canvas that starts in full-screen mode
 * and, as the phone does, reads the number keys 2, 4, 6, 8 and 5 as the arrows and fire.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }

    public int getGameAction(int keyCode) {
        switch (keyCode) {
            case KEY_NUM2: return UP;
            case KEY_NUM4: return LEFT;
            case KEY_NUM6: return RIGHT;
            case KEY_NUM8: return DOWN;
            case KEY_NUM5: return FIRE;
            default: return super.getGameAction(keyCode);
        }
    }
}
