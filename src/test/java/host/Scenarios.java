package host;

import java.util.List;

/** Runs a scenario (JSON, single quotes allowed) on a new host, the way the runner does. */
public final class Scenarios {
    private Scenarios() {
    }

    public static List<String> run(String scenario) {
        Host.reset();
        new Runner().run(scenario);
        return Host.get().lines();
    }

    public static boolean printed(String text) {
        return !Host.get().linesWith(text).isEmpty();
    }
}
