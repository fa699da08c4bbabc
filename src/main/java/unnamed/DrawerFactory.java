/*
 * Each call wraps the Graphics context in a new ImageDrawer.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 创建绘制类
 */
public final class DrawerFactory {

    public static ImageDrawer create(Graphics graphics) {
        return new ImageDrawer(graphics);
    }
}
