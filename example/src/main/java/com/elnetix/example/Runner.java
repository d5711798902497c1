/*
 * Runs a scripted session against GameActivity from standard input, as one JUnit test started by
 * main. session first indexes every top-level class on the class-path directories so a command can
 * name a class by its short name, then starts the backend, loads the native library, builds the
 * activity and settles. Each input line is parsed by split and dispatched by run: static calls go
 * through reflection with text converted by convert, results go to the activity's
 * onActivityResult, and presses click a button found by a recursive view search. settle runs after
 * setup and after every line, draining the main looper and background pool, recording screens
 * started for a result in screens and printing started screens and new log lines.
 */
package com.elnetix.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.appspot.twopxmob_core_services.CoreServicesBackend;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.stream.Stream;

/**
 * The host's runner: launches GameActivity under Robolectric, starts the backend stand-in, loads
 * the game's native callbacks (libgame.so, setting example.lib), then runs standard input line by
 * line:
 *   Class.method arg...                  calls that static method by name, as JNI does
 *   result requestCode resultCode [name=value...]   hands GameActivity an activity result; a value
 *                                        is a number, a text, a list [a,b], or @list[i]: item i of
 *                                        the list extra of the screen started for that request
 *   press word                           presses the button with that word in the dialog on top
 * Arguments are split at blanks; "" is the empty string and "a b" one argument with a blank. After
 * each line the main looper and the background work run out, so the callbacks print first.
 * Graphics run natively, as on a device: an image that can't be read decodes to null.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Runner {
    /**
     * Exits with 0 only if session passes; errors from a single input line are caught inside
     * session, so only failures outside that per-line catch fail the run.
     */
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Runner.class);
        for (Failure failure : result.getFailures())
            System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Fully qualified names of top-level classes found in class-path directories; classes inside
     * jars or nested classes can't be named.
     */
    private final List<String> classNames = new ArrayList<>();
    /** The last screen started for each request code. */
    private final Map<Integer, Intent> screens = new HashMap<>();
    private GameActivity activity;
    /**
     * Index of the next log entry not yet looked at; it only grows, so each entry is printed at
     * most once.
     */
    private int logsShown;

    @Test
    public void session() throws Exception {
        for (String entry : System.getProperty("java.class.path").split(File.pathSeparator))
            if (new File(entry).isDirectory())
                try (Stream<Path> files = Files.walk(Path.of(entry))) {
                    // A file path relative to the directory becomes a class name, e.g.
                    // com/elnetix/example/Runner.class gives com.elnetix.example.Runner.
                    files.map(f -> Path.of(entry).relativize(f).toString())
                            .filter(f -> f.endsWith(".class") && !f.contains("$"))
                            .forEach(f -> classNames.add(f.replace(".class", "").replace(File.separatorChar, '.')));
                }
        CoreServicesBackend.start();
        System.load(System.getProperty("example.lib"));
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Settling here prints whatever the activity's startup started or logged before the first
        // command runs.
        settle();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        for (String line; (line = in.readLine()) != null; ) {
            // Blank lines and lines starting with '#' are skipped without being echoed.
            List<String> words = split(line.trim());
            if (words.isEmpty() || words.get(0).startsWith("#"))
                continue;
            System.out.println("> " + line.trim());
            try {
                run(words);
            } catch (InvocationTargetException e) {
                System.out.println("error: " + e.getCause());
            } catch (Exception e) {
                System.out.println("error: " + e);
            }
            // Runs even after a failed line, so callbacks from partial work still print.
            settle();
        }
    }

    private void run(List<String> words) throws Exception {
        String verb = words.get(0);
        List<String> args = words.subList(1, words.size());
        if (verb.equals("result")) {
            Intent data = new Intent();
            // The first two arguments are the request and result codes; every later word must be
            // name=value, and a word without '=' makes substring throw, printed as an error.
            for (String extra : args.subList(2, args.size())) {
                String name = extra.substring(0, extra.indexOf('='));
                String value = extra.substring(extra.indexOf('=') + 1);
                // "@items[2]" takes extra list "items" from the screen last started for this
                // request code and puts item 2; the index is read by deleting every non-digit
                // character.
                if (value.startsWith("@"))
                    data.putExtra(name, screens.get(Integer.valueOf(args.get(0))).getParcelableArrayListExtra(
                            value.substring(1, value.indexOf('['))).get(Integer.parseInt(value.replaceAll("\\D", ""))));
                else if (value.startsWith("["))
                    data.putStringArrayListExtra(name, new ArrayList<>(Arrays.asList(value.substring(1, value.length() - 1).split(","))));
                else if (value.matches("-?\\d+"))
                    data.putExtra(name, Integer.parseInt(value));
                else
                    data.putExtra(name, value);
            }
            // Goes through the activity's own onActivityResult, so the billing helper sees the
            // result first.
            activity.onActivityResult(Integer.parseInt(args.get(0)), Integer.parseInt(args.get(1)), data);
        } else if (verb.equals("press")) {
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            // Searches from the most recently shown dialog back to the first that is still
            // showing.
            for (int i = shown.size() - 1; i >= 0; i--)
                if (shown.get(i).isShowing()) {
                    View button = find(shown.get(i).getWindow().getDecorView(), args.get(0));
                    if (button == null)
                        throw new IllegalArgumentException("no button " + args.get(0));
                    button.performClick();
                    return;
                }
            throw new IllegalStateException("no dialog shown");
        } else {
            // Splits at the last dot, so "CoreSocialManager.loginFacebook" names class
            // CoreSocialManager; a verb with no dot makes substring throw.
            int dot = verb.lastIndexOf('.');
            Class<?> type = find(verb.substring(0, dot));
            // The first static method found with that name and argument count is used; overloads
            // of equal count are not told apart.
            for (Method method : type.getDeclaredMethods())
                if (Modifier.isStatic(method.getModifiers()) && method.getName().equals(verb.substring(dot + 1))
                        && method.getParameterCount() == args.size()) {
                    Object[] values = new Object[args.size()];
                    for (int i = 0; i < values.length; i++)
                        values[i] = convert(args.get(i), method.getParameterTypes()[i]);
                    method.setAccessible(true);
                    Object returned = method.invoke(null, values);
                    // Void methods print nothing; a null return prints "= null".
                    if (method.getReturnType() != void.class)
                        System.out.println("= " + returned);
                    return;
                }
            throw new NoSuchMethodException(verb + " with " + args.size() + " arguments");
        }
    }

    /**
     * A name matches a whole class name or its end after a dot, so "CoreSocialManager" finds
     * com.elnetix.coresocial.CoreSocialManager; no match or several matches throw, listing any
     * candidates.
     */
    private Class<?> find(String name) throws ClassNotFoundException {
        List<String> found = new ArrayList<>();
        for (String className : classNames)
            if (className.equals(name) || className.endsWith("." + name))
                found.add(className);
        if (found.size() != 1)
            throw new ClassNotFoundException(name + (found.isEmpty() ? "" : " could be " + found));
        return Class.forName(found.get(0));
    }

    /**
     * Depth-first in child order; only a clickable TextView whose text contains the word, ignoring
     * case, counts.
     */
    private static View find(View view, String word) {
        if (view instanceof TextView && view.isClickable() && ((TextView) view).getText().toString().toLowerCase().contains(word.toLowerCase()))
            return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), word);
                if (found != null)
                    return found;
            }
        return null;
    }

    /**
     * Numbers that don't parse throw NumberFormatException; Boolean.valueOf gives true only for
     * "true" in any case; byte[] uses the platform's default charset; any other type gets the text
     * as is.
     */
    private static Object convert(String arg, Class<?> type) {
        if (type == int.class || type == Integer.class)
            return Integer.valueOf(arg);
        if (type == long.class || type == Long.class)
            return Long.valueOf(arg);
        if (type == double.class || type == Double.class)
            return Double.valueOf(arg);
        if (type == float.class || type == Float.class)
            return Float.valueOf(arg);
        if (type == boolean.class || type == Boolean.class)
            return Boolean.valueOf(arg);
        if (type == byte[].class)
            return arg.getBytes();
        return arg;
    }

    /**
     * Only spaces separate words; a quoted word runs to the next quote with no escapes, and an
     * unclosed quote makes substring throw. Setting i to end lets the loop's i++ step past the
     * closing quote or space, so a "b c" "" gives a, b c and the empty string.
     */
    private static List<String> split(String line) {
        List<String> words = new ArrayList<>();
        for (int i = 0; i < line.length(); i++) {
            if (line.charAt(i) == ' ')
                continue;
            int end;
            if (line.charAt(i) == '"') {
                end = line.indexOf('"', i + 1);
                words.add(line.substring(i + 1, end));
            } else {
                end = line.indexOf(' ', i);
                end = end < 0 ? line.length() : end;
                words.add(line.substring(i, end));
            }
            i = end;
        }
        return words;
    }

    /**
     * Runs the main looper until it and the background work stay quiet; prints the screens started
     * and the new CORE logs.
     */
    private void settle() throws InterruptedException {
        // Needs four passes in a row with the looper idle and no pool thread active, at least 200
        // ms; any busy pass restarts the count.
        for (int quiet = 0; quiet < 4; ) {
            boolean busy = !shadowOf(Looper.getMainLooper()).isIdle()
                    || ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() > 0;
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
            quiet = busy ? 0 : quiet + 1;
        }
        // Drains every pending for-result start into screens, a later screen replacing an earlier
        // one with the same code.
        for (IntentForResult started; (started = shadowOf(activity).getNextStartedActivityForResult()) != null; )
            screens.put(started.requestCode, started.intent);
        // A started intent that is the same object as a recorded screen is printed with that
        // screen's request code; negative codes are not shown.
        for (Intent started; (started = shadowOf(activity.getApplication()).getNextStartedActivity()) != null; ) {
            Integer requestCode = null;
            for (Map.Entry<Integer, Intent> screen : screens.entrySet())
                if (screen.getValue() == started)
                    requestCode = screen.getKey();
            StringBuilder extras = new StringBuilder();
            if (started.getExtras() != null)
                for (String key : started.getExtras().keySet())
                    extras.append(' ').append(key).append('=').append(started.getExtras().get(key));
            System.out.println("started " + (started.getAction() != null ? started.getAction() : started.getComponent())
                    + (started.getData() != null ? " " + started.getData() : "") + extras
                    + (requestCode != null && requestCode >= 0 ? " for " + requestCode : ""));
        }
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        // Steps past every new entry but prints only those whose tag starts with "CORE".
        for (; logsShown < logs.size(); logsShown++)
            if (logs.get(logsShown).tag.startsWith("CORE"))
                System.out.println("log " + logs.get(logsShown).tag + ": " + logs.get(logsShown).msg);
    }
}
