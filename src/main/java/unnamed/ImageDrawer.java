/*
 * Wraps a Graphics so that every drawing path ends in drawRegion. An anchor of 0 means top-left.
 * Frames and glyphs are cells cut from strip or grid images.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 图片绘制：整图、图块、帧、位图字与软键按钮
 */
public class ImageDrawer {

    private final Graphics graphics;

    public ImageDrawer(Graphics graphics) {
        this.graphics = graphics;
    }

    public void drawImage(Image image, int x, int y, int transform, int anchor) {
        if (image == null) {
            return;
        }
        drawImage(image, 0, 0, image.getWidth(), image.getHeight(), transform, x, y, anchor);
    }

    public void drawImage(Image image, int srcX, int srcY, int width, int height, int transform, int x, int y,
            int anchor) {
        if (image == null) {
            return;
        }
        graphics.drawRegion(image, srcX, srcY, width, height, transform, x, y, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
    }

    /**
     * 绘制图片中第frame帧，每帧frameWidth x frameHeight，按行排列
     */
    public void drawFrame(int frame, Image image, int x, int y, int transform, int anchor, int frameWidth,
            int frameHeight) {
        if (image == null) {
            return;
        }
        // Example: an image 100 wide with frames 16 wide has 6 columns, so frame 8 is cut from
        // (32, one frame height). There is always at least one column.
        int columns = Math.max(1, image.getWidth() / frameWidth);
        drawImage(image, frame % columns * frameWidth, frame / columns * frameHeight, frameWidth, frameHeight,
                transform, x, y, anchor);
    }

    /**
     * 位图字：字符在charset中的序号即字模在横条图片中的位置
     */
    public void drawText(Image font, String text, String charset, int x, int y, int glyphWidth, int glyphHeight,
            int anchor, int spacing, int transform) {
        // Example: 3 glyphs 8 wide with spacing 1 are 26 pixels wide. The anchor is applied once
        // here, and each glyph is then drawn top-left.
        int width = text.length() * (glyphWidth + spacing) - spacing;
        if ((anchor & Graphics.HCENTER) != 0) {
            x -= width / 2;
        } else if ((anchor & Graphics.RIGHT) != 0) {
            x -= width;
        }
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= glyphHeight / 2;
        } else if ((anchor & Graphics.BOTTOM) != 0) {
            y -= glyphHeight;
        }
        for (int i = 0; i < text.length(); i++) {
            int glyph = charset.indexOf(text.charAt(i));
            // A character missing from the charset leaves an empty gap.
            if (glyph >= 0) {
                drawFrame(glyph, font, x + i * (glyphWidth + spacing), y, transform, 0, glyphWidth, glyphHeight);
            }
        }
    }

    /**
     * 软键按钮：第id个按钮图块
     */
    public void drawButton(int id, Image image, int x, int y, int transform, int anchor, int width, int height) {
        // Button ids start at 1, and frames start at 0.
        drawFrame(id - 1, image, x, y, transform, anchor, width, height);
    }
}
