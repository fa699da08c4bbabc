package unnamed;

import java.util.Random;

/**
 * 随机数工具
 */
public final class RandomUtil {

    private static final Random random = new Random();

    /**
     * @return lo 到 hi 之间（含两端）的随机整数
     */
    public static int nextInt(int lo, int hi) {
        return lo + random.nextInt(hi - lo + 1);
    }
}
