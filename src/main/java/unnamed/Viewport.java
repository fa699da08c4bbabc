/*
 * Camera that moves its top-left corner toward a target so the followed point sits at the anchor,
 * clamped to the map. Call setBounds, then moveToX and moveToY, then update once per frame until
 * it reports arrival.
 */
package unnamed;

/**
 * 镜头：把目标保持在屏幕上的锚点，不超出地图范围
 */
public final class Viewport {

    public int width;
    public int height;
    private int x;
    private int y;
    private final int anchorX;
    private final int anchorY;
    private int targetX;
    private int targetY;
    private int speedX;
    private int speedY;
    private int minX;
    private int minY;
    private int maxX;
    private int maxY;

    public Viewport(int x, int y, int width, int height, int anchorX, int anchorY) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.anchorX = anchorX;
        this.anchorY = anchorY;
        targetX = x;
        targetY = y;
        // Until setBounds runs, the minimum is 0 and the maximum is the start position, so targets
        // clamp into that range.
        maxX = x;
        maxY = y;
    }

    public void setBounds(int left, int top, int mapWidth, int mapHeight) {
        minX = left;
        minY = top;
        // Math.max keeps the range valid when the map is smaller than the view: left 0, map 100
        // and width 176 give maxX 0.
        maxX = Math.max(left, left + mapWidth - width);
        maxY = Math.max(top, top + mapHeight - height);
    }

    /**
     * @param target 目标的世界坐标
     * @param offset 目标前方留出的距离
     * @param speed  每帧最多移动的像素，0为立即到位
     * @param snap   是否立即到位
     */
    public void moveToX(int target, int offset, int speed, boolean snap) {
        // Bounds are read here, so setBounds must come first. For example, target 300, offset 20
        // and anchorX 88 give 232 before clamping.
        targetX = Math.min(maxX, Math.max(minX, target + offset - anchorX));
        speedX = snap ? 0 : speed;
    }

    public void moveToY(int target, int offset, int speed, boolean snap) {
        targetY = Math.min(maxY, Math.max(minY, target + offset - anchorY));
        speedY = snap ? 0 : speed;
    }

    /**
     * 向目标移动一步
     *
     * @return 是否已到位
     */
    public boolean update() {
        x = step(x, targetX, speedX);
        y = step(y, targetY, speedY);
        return x == targetX && y == targetY;
    }

    private static int step(int from, int to, int speed) {
        if (speed <= 0) {
            return to;
        }
        // Moves at most speed toward the goal without overshooting: from 10 to 25 at speed 4 gives
        // 14.
        return from + Math.max(-speed, Math.min(speed, to - from));
    }

    public int getX() {
        return x;
    }

    public int getY() {
        return y;
    }
}
