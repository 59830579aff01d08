/*
 * Log4j appender plugin, registered as "Logcat" in the Core category so an XML configuration can
 * declare it, that writes every event to Android logcat. The factory method checks the name and
 * supplies a default pattern layout when none is configured. append formats the event through the
 * layout, decodes the bytes as UTF-8 and picks the logcat priority from the event's Log4j level,
 * with the logger name as the tag.
 */
package net.dralarix.log4j2android;

import android.util.Log;

import java.io.Serializable;
import java.nio.charset.Charset;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.config.plugins.PluginAttribute;
import org.apache.logging.log4j.core.config.plugins.PluginElement;
import org.apache.logging.log4j.core.config.plugins.PluginFactory;
import org.apache.logging.log4j.core.layout.PatternLayout;

@Plugin(
    name = "Logcat",
    category = "Core",
    elementType = "appender",
    printObject = true)
public final class LogcatAppender extends AbstractAppender {
    /**
     * Charset for decoding the layout's bytes, set once in the constructor.
     */
    private final Charset UTF8_CHARSET;

    private LogcatAppender(final String name,
                           final Layout<? extends Serializable> layout,
                           final Filter filter,
                           boolean ignoreExceptions) {
        super(name, filter, layout, ignoreExceptions);

        UTF8_CHARSET = Charset.forName("UTF-8");
    }

    @PluginFactory
    public static LogcatAppender createAppender(
                @PluginAttribute("name") String name,
                @PluginAttribute("ignoreExceptions") boolean ignoreExceptions,
                @PluginElement("Layout") Layout layout,
                @PluginElement("Filters") Filter filter) {

        // Without a name the factory logs an error and returns null, so no appender is built.
        if (name == null) {
            LOGGER.error("No name provided for LogcatAppender");
            return null;
        }

        // Used when the configuration gives no Layout element.
        if (layout == null) {
            layout = PatternLayout.createDefaultLayout();
        }

        return new LogcatAppender(name, layout, filter, ignoreExceptions);
    }


    @Override
    public void append(final LogEvent logEvent) {

        // Decoding as UTF-8 assumes the layout emits UTF-8 bytes.
        byte[] data = getLayout().toByteArray(logEvent);
        String text = new String(data, UTF8_CHARSET);

        // DEBUG maps to Log.d, ERROR and FATAL both to Log.e, INFO to Log.i and WARN to Log.w; any
        // other level, such as TRACE, falls through to Log.d.
        if(logEvent.getLevel() == Level.DEBUG) Log.d(logEvent.getLoggerName(), text);
        else if(logEvent.getLevel() == Level.ERROR) Log.e(logEvent.getLoggerName(), text);
        else if(logEvent.getLevel() == Level.FATAL) Log.e(logEvent.getLoggerName(), text);
        else if(logEvent.getLevel() == Level.INFO) Log.i(logEvent.getLoggerName(), text);
        else if(logEvent.getLevel() == Level.WARN) Log.w(logEvent.getLoggerName(), text);
        else Log.d(logEvent.getLoggerName(), text);

    }

}
