package unnamed;

/**
 * 错误日志：打印标记与堆栈，自身从不抛出异常
 */
public final class ErrorLogger {

    public static void log(Throwable e, String tag) {
        try {
            System.out.println(tag);
            e.printStackTrace();
        } catch (Throwable ignored) {
        }
    }
}
