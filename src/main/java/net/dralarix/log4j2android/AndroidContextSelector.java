/*
 * Supplies Log4j with logger contexts by lazily starting one shared static context from the XML
 * configuration stream returned by AndroidLog4jHelper.getConfig(). Each lookup method first starts
 * that context if it is not yet started, so the first lookup of any kind triggers configuration.
 * The getContext overloads prefer a context bound to the current thread and fall back to the
 * shared one. locateContext and getLoggerContexts only ever hand out the shared context, and
 * removeContext does nothing.
 */
package net.dralarix.log4j2android;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.Configuration;
import org.apache.logging.log4j.core.config.ConfigurationSource;
import org.apache.logging.log4j.core.config.xml.XmlConfigurationFactory;
import org.apache.logging.log4j.core.impl.ContextAnchor;
import org.apache.logging.log4j.core.selector.ContextSelector;

public class AndroidContextSelector implements ContextSelector {
    private static final LoggerContext CONTEXT = new LoggerContext("Default");

    /**
     * Wraps the helper's stream in a ConfigurationSource, parses it with the XML configuration
     * factory and starts the given context with the result; an IOException is only printed.
     */
    private void start(LoggerContext context) {
        InputStream stream = AndroidLog4jHelper.getConfig();
        ConfigurationSource source = null;
        try {
            source = new ConfigurationSource(stream);
        } catch (IOException e) {
            e.printStackTrace();
        }

        Configuration config = XmlConfigurationFactory.getInstance().getConfiguration(source);

        context.start(config);
    }

    @Override
    public LoggerContext getContext(String s, ClassLoader classLoader, boolean b) {
        if(!CONTEXT.isStarted())
            start(CONTEXT);

        // A context bound to the calling thread through ContextAnchor takes priority over the
        // shared one.
        LoggerContext out = ContextAnchor.THREAD_CONTEXT.get();
        if(out == null) return CONTEXT;

        return out;
    }

    @Override
    public LoggerContext getContext(String s, ClassLoader classLoader, boolean b, URI uri) {
        if(!CONTEXT.isStarted())
            start(CONTEXT);

        LoggerContext out = ContextAnchor.THREAD_CONTEXT.get();
        if(out == null) return CONTEXT;

        return out;
    }

    @Override
    public void removeContext(LoggerContext loggerContext) {

    }

    public LoggerContext locateContext(String s, String s1) {
        if(!CONTEXT.isStarted())
            start(CONTEXT);

        return CONTEXT;
    }

    @Override
    public List<LoggerContext> getLoggerContexts() {
        if(!CONTEXT.isStarted())
            start(CONTEXT);

        // Wrapped as unmodifiable so callers cannot add or remove contexts through the returned
        // list.
        List<LoggerContext> list = new ArrayList<>();
        list.add(CONTEXT);

        return Collections.unmodifiableList(list);
    }
}
