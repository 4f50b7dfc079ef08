package host;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Runs a scenario (JSON, single quotes allowed) on a new host, the way the runner does, and keeps what it prints. */
public final class Scenarios {
    private static ByteArrayOutputStream printed = new ByteArrayOutputStream();

    private Scenarios() {
    }

    public static List<String> run(String scenario) {
        printed = new ByteArrayOutputStream();
        try {
            Host.reset().setOut(new PrintStream(printed, true, StandardCharsets.UTF_8.name()));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        new Runner().run(scenario);
        return lines();
    }

    /** The lines printed since the last run began. */
    public static List<String> lines() {
        String text = text();
        return text.isEmpty() ? new ArrayList<>() : new ArrayList<>(Arrays.asList(text.split("\\r?\\n")));
    }

    /** The printed lines that contain the text. */
    public static List<String> linesWith(String text) {
        List<String> found = new ArrayList<>();
        for (String line : lines()) {
            if (line.contains(text)) {
                found.add(line);
            }
        }
        return found;
    }

    /** Whether the text was printed (it may run over lines). */
    public static boolean printed(String text) {
        return text().contains(text);
    }

    private static String text() {
        return new String(printed.toByteArray(), StandardCharsets.UTF_8);
    }
}
