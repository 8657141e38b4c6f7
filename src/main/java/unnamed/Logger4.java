/*
 * Formats messages and passes them to a replaceable LogSink: info goes to the sink's debug method
 * and warn to its error method. A null message becomes "noMsg", and a throwable's stack trace is
 * appended after a newline. While no sink is set, every call is silently dropped.
 */
package unnamed;

import java.io.PrintWriter;
import java.io.StringWriter;

public class Logger4 {
    private String tag = "MediaSdk";
    private LogSink sink = null;

    public Logger4() {
    }

    public Logger4(LogSink sink) {
        setSink(sink);
    }

    public void setSink(LogSink sink) {
        this.sink = sink;
    }

    public void info(String moduleTag, String msg) {
        info(moduleTag, msg, null);
    }

    public void info(String moduleTag, String msg, Throwable throwable) {

        if (msg == null) {
            msg = "noMsg";
        }

        // The field is read once into a local, so the null check and the call below use the same
        // sink reference even if setSink runs in between.
        LogSink sink = this.sink;
        if (sink != null) {
            if (throwable == null) {
                sink.debug(moduleTag, msg);
            } else {
                sink.debug(moduleTag, msg + '\n' + stackTraceToString(throwable));
            }
        }
    }

    public void warn(String moduleTag, String msg) {
        warn(moduleTag, msg, null);
    }

    public void warn(String moduleTag, String msg, Throwable throwable) {
        if (msg == null) {
            msg = "noMsg";
        }
        LogSink sink = this.sink;
        if (sink != null) {
            if (throwable == null) {
                sink.error(moduleTag, msg);
            } else {
                sink.error(moduleTag, msg + '\n' + stackTraceToString(throwable));
            }
        }
    }

    private String stackTraceToString(Throwable throwable) {
        StringWriter sw = new StringWriter(256);
        PrintWriter pw = new PrintWriter(sw, false);
        throwable.printStackTrace(pw);
        pw.flush();

        return sw.toString();
    }

}
