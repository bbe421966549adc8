package com.garneto.host;

import java.util.ArrayList;
import java.util.List;

/**
 * ENGINE STAND-IN: the native game engine (libfmod, libfmodstudio, libxgame) is a host that is not
 * rebuilt. Its Robolectric shadows (the Shadow* classes beside this one) answer every native
 * method the project declares by calling hear: one line "engine <- Class.method(args)" is printed
 * and kept in calls, which tests may read. It computes nothing: it is the engine's ear.
 */
public class Engine {
    public static final List<String> calls = new ArrayList<>();

    static void hear(String call, Object... args) {
        StringBuilder sb = new StringBuilder(call).append('(');
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            boolean plain = arg == null || arg instanceof String || arg instanceof Number || arg instanceof Boolean;
            sb.append(i > 0 ? ", " : "").append(plain ? arg : arg.getClass().getSimpleName());
        }
        String line = sb.append(')').toString();
        synchronized (calls) {
            calls.add(line);
        }
        System.out.println("engine <- " + line);
    }

    /** The calls heard so far. */
    public static List<String> heard() {
        synchronized (calls) {
            return new ArrayList<>(calls);
        }
    }

    /** Whether a call starting with prefix was heard. */
    public static boolean heard(String prefix) {
        return heard().stream().anyMatch(c -> c.startsWith(prefix));
    }

    public static void clear() {
        synchronized (calls) {
            calls.clear();
        }
    }

}
