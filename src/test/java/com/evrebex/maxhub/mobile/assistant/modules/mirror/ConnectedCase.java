package com.evrebex.maxhub.mobile.assistant.modules.mirror;

import static org.junit.Assert.assertTrue;

import com.evrebex.maxhub.AppHost;
import com.evrebex.maxhub.display.Display;

import org.junit.After;
import org.junit.Before;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 * The app started and connected by air code to the display stand-in, as each mirror and control job
 * begins; the display's output is kept so that a test reads what it received as a user reads a run.
 */
public abstract class ConnectedCase {
    protected Display display;
    protected AppHost host;
    private final PrintStream stdout = System.out;
    private final ByteArrayOutputStream output = new ByteArrayOutputStream();
    /** Where the next expect() starts reading the display's output. */
    private int read;

    @Before
    public void setUp() throws Exception {
        System.setOut(new PrintStream(new OutputStream() {
            @Override
            public synchronized void write(int b) {
                stdout.write(b);
                output.write(b);
            }

            @Override
            public synchronized void write(byte[] b, int off, int len) {
                stdout.write(b, off, len);
                output.write(b, off, len);
            }
        }, true));
        display = new Display(displayFlags());
        display.start();
        host = new AppHost();
        host.launch();
        assertTrue(host.connectByAirCode(display.getAirCode()));
    }

    @After
    public void tearDown() {
        display.stop();
        System.setOut(stdout);
    }

    /** The display stand-in's command-line flags (README). */
    protected String[] displayFlags() {
        return new String[0];
    }

    /** Waits (at most 20 s) until the display has printed these texts in this order, after what earlier calls found. */
    protected void expect(String... texts) {
        for (String text : texts) {
            assertTrue("the display printed \"" + text + "\" after:\n" + output().substring(read),
                    host.pumpUntil(() -> output().indexOf(text, read) >= 0, Duration.ofSeconds(20)));
            read = output().indexOf(text, read) + text.length();
        }
    }

    /** What the display (and the app) printed so far. */
    protected String output() {
        return new String(output.toByteArray(), StandardCharsets.UTF_8);
    }
}
