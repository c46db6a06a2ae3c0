/*
 * Sends log messages and stack traces to standard output through a PrintWriter that flushes on
 * each println; close only flushes it, leaving System.out open.
 */
import java.io.PrintWriter;

/**
 * utility class for logging messages
 *
 */

public class StandardOutputAppender implements Appender {

    private static String cvsId =
            "@(#)$Id: StandardOutputAppender.java,v 1.2 2004/07/23 22:57:53 devuser Exp $";

    private PrintWriter log = new PrintWriter(System.out, true);

    public void log(String message) {
        log.println(message);
    }

    public void log(Throwable ex) {
        ex.printStackTrace(log);
    }

    public void close() {
        log.flush();
    }
}
