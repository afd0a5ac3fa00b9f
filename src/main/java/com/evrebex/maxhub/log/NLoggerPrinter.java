/*
 * Each level method goes through a private log that takes this thread's one-shot tag from t() and
 * formats the message with its arguments. It then calls the public log, which appends any stack
 * trace, replaces empty text with a placeholder and offers the result to every adapter whose
 * isLoggable accepts the priority and tag. json and xml pretty-print their input and log it at
 * DEBUG, or log an ERROR when it does not parse. Both log methods are synchronized on the printer.
 */
package com.evrebex.maxhub.log;

import android.text.TextUtils;
import android.util.Log;

import com.orhanobut.logger.LogAdapter;
import com.orhanobut.logger.Printer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

/**
 * 日志打印器：组装消息（格式化参数、附加异常堆栈），交给每个可输出该等级的适配器。
 * t(tag) 设置的标签只对当前线程的下一条日志有效。
 */
public class NLoggerPrinter implements Printer {

    private static final int JSON_INDENT = 2;

    /**
     * One pending tag per thread, so t() on one thread never labels another thread's log.
     */
    private final ThreadLocal<String> localTag = new ThreadLocal<>();

    private final List<LogAdapter> logAdapters = new ArrayList<>();

    @Override
    public Printer t(String tag) {
        // t(null) leaves any pending tag in place.
        if (tag != null) {
            localTag.set(tag);
        }
        return this;
    }

    @Override
    public void d(String message, Object... args) {
        log(Log.DEBUG, null, message, args);
    }

    @Override
    public void d(Object object) {
        // The object becomes text first, with nested arrays expanded, so it is never read as a
        // format string.
        log(Log.DEBUG, null, toString(object));
    }

    @Override
    public void e(String message, Object... args) {
        // No throwable is passed, so no stack trace is appended.
        e(null, message, args);
    }

    @Override
    public void e(Throwable throwable, String message, Object... args) {
        log(Log.ERROR, throwable, message, args);
    }

    @Override
    public void w(String message, Object... args) {
        log(Log.WARN, null, message, args);
    }

    @Override
    public void i(String message, Object... args) {
        log(Log.INFO, null, message, args);
    }

    @Override
    public void v(String message, Object... args) {
        log(Log.VERBOSE, null, message, args);
    }

    @Override
    public void wtf(String message, Object... args) {
        log(Log.ASSERT, null, message, args);
    }

    @Override
    public void json(String json) {
        if (TextUtils.isEmpty(json)) {
            d("Empty/Null json content");
            return;
        }
        try {
            // Trimming lets input with leading whitespace still match the bracket checks;
            // toString(2) indents nested levels by two spaces.
            json = json.trim();
            if (json.startsWith("{")) {
                d(new JSONObject(json).toString(JSON_INDENT));
                return;
            }
            if (json.startsWith("[")) {
                d(new JSONArray(json).toString(JSON_INDENT));
                return;
            }
            // Text that starts with neither bracket is reported the same way as text that fails to
            // parse.
            e("Invalid Json");
        } catch (JSONException e) {
            e("Invalid Json");
        }
    }

    @Override
    public void xml(String xml) {
        if (TextUtils.isEmpty(xml)) {
            d("Empty/Null xml content");
            return;
        }
        try {
            Source xmlInput = new StreamSource(new StringReader(xml));
            StreamResult xmlOutput = new StreamResult(new StringWriter());
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            transformer.transform(xmlInput, xmlOutput);
            // Adds a line break after the first closing bracket, so the first tag of the output
            // sits on a line of its own.
            d(xmlOutput.getWriter().toString().replaceFirst(">", ">\n"));
        } catch (TransformerException e) {
            e("Invalid xml");
        }
    }

    @Override
    public synchronized void log(int priority, String tag, String message, Throwable throwable) {
        if (throwable != null) {
            // "Fetch failed" with an exception becomes "Fetch failed : " followed by the stack
            // trace; a null message gives the trace alone.
            message = (message == null ? "" : message + " : ") + Log.getStackTraceString(throwable);
        }
        // Catches a null or empty message that has no throwable, so adapters never receive empty
        // text.
        if (TextUtils.isEmpty(message)) {
            message = "Empty/NULL log message";
        }
        for (LogAdapter adapter : logAdapters) {
            // Every adapter that accepts is given the same text, in the order the adapters were
            // added.
            if (adapter.isLoggable(priority, tag)) {
                adapter.log(priority, tag, message);
            }
        }
    }

    @Override
    public void clearLogAdapters() {
        logAdapters.clear();
    }

    @Override
    public void addAdapter(LogAdapter adapter) {
        logAdapters.add(adapter);
    }

    private synchronized void log(int priority, Throwable throwable, String msg, Object... args) {
        String tag = localTag.get();
        // Removed at once, so the tag labels only this call; later calls on this thread get a null
        // tag until t() is called again.
        localTag.remove();
        log(priority, tag, createMessage(msg, args), throwable);
    }

    private String createMessage(String message, Object... args) {
        // With no arguments the text is returned as is, so a '%' in plain text is not read as a
        // format.
        if (message == null || args == null || args.length == 0) {
            return message;
        }
        try {
            return String.format(message, args);
        } catch (RuntimeException e) {
            // A message that is not a format string keeps its text and shows the arguments after it.
            return message + " " + Arrays.deepToString(args);
        }
    }

    private static String toString(Object object) {
        if (object == null) {
            return "null";
        }
        // Primitive arrays are not Object[], so they fall through to their own toString.
        if (object instanceof Object[]) {
            return Arrays.deepToString((Object[]) object);
        }
        return object.toString();
    }
}
