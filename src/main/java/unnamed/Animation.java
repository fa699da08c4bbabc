/*
 * Reads one animation record from a data stream: flags, a list of image ids, then one frame array
 * per action. Each array holds its frames flattened into groups of FRAME_SIZE values.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * 动画，来自/a.bin：用到的图片与各动作的帧
 */
public final class Animation {

    /**
     * 第1位：没有图片，不绘制
     */
    public int flags;

    /**
     * SpriteNames.iconFiles中的图片编号
     */
    public short[] imageIds;

    /**
     * 每个动作的帧，每帧FRAME_SIZE个值：图片、源x、源y、宽、高、偏移x、偏移y、持续帧数
     */
    public short[][] actions;

    public static final int FRAME_SIZE = 8;

    public void load(DataInputStream in) throws IOException {
        flags = in.readUnsignedByte();
        // Each count is read as an unsigned byte, so there are at most 255 images, actions, or
        // frames per action.
        imageIds = new short[in.readUnsignedByte()];
        for (int i = 0; i < imageIds.length; i++) {
            imageIds[i] = (short) in.readUnsignedByte();
        }
        actions = new short[in.readUnsignedByte()][];
        for (int i = 0; i < actions.length; i++) {
            // The length is the frame count times FRAME_SIZE, so 3 frames give 24 shorts, and each
            // step of j starts a new frame.
            short[] frames = actions[i] = new short[in.readUnsignedByte() * FRAME_SIZE];
            for (int j = 0; j < frames.length; j += FRAME_SIZE) {
                frames[j] = (short) in.readUnsignedByte();
                // Source coordinates are signed 16-bit and offsets are signed bytes. Ids, sizes
                // and durations are unsigned bytes, 0 to 255.
                frames[j + 1] = in.readShort();
                frames[j + 2] = in.readShort();
                frames[j + 3] = (short) in.readUnsignedByte();
                frames[j + 4] = (short) in.readUnsignedByte();
                frames[j + 5] = in.readByte();
                frames[j + 6] = in.readByte();
                frames[j + 7] = (short) in.readUnsignedByte();
            }
        }
    }
}
