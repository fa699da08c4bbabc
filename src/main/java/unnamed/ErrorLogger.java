/*
 * Prints the tag to standard output, then the throwable's stack trace.
 */
package unnamed;

/**
 * 错误日志：打印标记与堆栈
 */
public final class ErrorLogger {

    public static void log(Throwable e, String tag) {
        System.out.println(tag);
        e.printStackTrace();
    }
}
