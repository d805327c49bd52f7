/*
 * The tests share one service process through static state. startService launches it and keeps
 * draining its output into serviceLog. serviceSettings rewrites the settings file it was started
 * with, and stopService ends it. waitFor turns the app's asynchronous work into a loop of
 * main-looper idles and checks.
 */
package com.talbeno.android.everotelehealth;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.Properties;
import java.util.function.Supplier;

/** Helpers of the tests: typing, waiting on the app's threads, and the service stand-in run as its own process. */
class TestSupport {
    static final File SETTINGS = new File("target/test-service.properties");
    /**
     * A StringBuffer, because the reader thread appends while tests read it.
     */
    static final StringBuffer serviceLog = new StringBuffer();
    private static Process service;

    static void type(EditText field, String keys) {
        for (char key : keys.toCharArray()) {
            // Appending per character runs the field's filters and watchers once per key, as
            // typing would.
            field.getText().append(key);
        }
    }

    /** Runs the main looper until the value is there (the app's calls go through threads and handlers). */
    static <T> T waitFor(Supplier<T> value) {
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            T found = value.get();
            // Null and Boolean.FALSE both mean "not yet", so a supplier may return a condition
            // instead of a value.
            if (found != null && !Boolean.FALSE.equals(found)) {
                return found;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // fail throws, so the return below is not reached.
        fail("timed out; service log:\n" + serviceLog);
        return null;
    }

    /** Writes the stand-in's settings: its default ones, with these changes (key, value, ...). */
    static void serviceSettings(String... changes) throws Exception {
        Properties settings = new Properties();
        try (java.io.FileReader reader = new java.io.FileReader("stubs/service/service.properties")) {
            settings.load(reader);
        }
        // Changes come as key, value pairs; an odd count reads past the array's end.
        for (int i = 0; i < changes.length; i += 2) {
            settings.setProperty(changes[i], changes[i + 1]);
        }
        try (FileWriter writer = new FileWriter(SETTINGS)) {
            settings.store(writer, null);
        }
    }

    static void startService() throws Exception {
        serviceSettings();
        String java = System.getProperty("java.home") + "/bin/java";
        // Runs the service's single source file with this JVM's own java launcher and passes the
        // settings path.
        service = new ProcessBuilder(java, "stubs/service/ServiceStandIn.java", SETTINGS.getPath()).redirectErrorStream(true).start();
        BufferedReader out = new BufferedReader(new InputStreamReader(service.getInputStream()));
        String line;
        // Blocks until a line starting with "listening" and keeps the earlier output for failure
        // messages.
        while ((line = out.readLine()) != null && !line.startsWith("listening")) {
            serviceLog.append(line).append('\n');
        }
        if (line == null) {
            fail("the service stand-in did not start:\n" + serviceLog);
        }
        // Keeps draining output so the process does not stall on a full pipe; as a daemon it does
        // not hold the JVM open.
        Thread reader = new Thread(() -> out.lines().forEach(l -> serviceLog.append(l).append('\n')));
        reader.setDaemon(true);
        reader.start();
    }

    static void stopService() throws InterruptedException {
        service.destroy();
        // Waits until the process has exited before another class starts a new one.
        service.waitFor();
    }
}
