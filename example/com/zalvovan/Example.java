/*
 * Runs a command file as a JUnit test under Robolectric. After TestSupport.start and startGateway,
 * each line of the file named by the "commands" system property is echoed, split at whitespace and
 * dispatched by run(String[]) unless it is blank or starts with #. run resolves classes with find
 * and calls methods reflectively through invoke and convert, or it taps or presses Back on the
 * dialog on screen. A value is printed after "=>" unless the call was void, and an exception is
 * printed after "!!" before the loop goes on. settle runs between lines so that posts to the main
 * thread arrive before the next command.
 */
package com.zalvovan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Plays the hosts' part: Android (Robolectric) launches the game activity, the gateway stand-in
 * starts, then, as Unity and as
 * the player, this runs the lines of the command file named by -Dcommands:
 *   call Class.method args...     a static call (Class in com.zalvovan.unity, .facebook, .log)
 *   activity method args...       a call on the current activity
 *   instance Class method args... a call on Class.getInstance()
 *   tap NAME                      a tap on the dialog's view with that id name or text
 *   back                          Back on the dialog on screen
 * Arguments are split at spaces; an unquoted one goes to a number or boolean parameter before a
 * String one, "text" only to a String; - is a listener that prints its calls.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {
    /**
     * find tries these prefixes in this order and keeps the first class that loads, so a name in
     * an earlier package wins over the same name in a later one. The empty prefix at the end lets
     * a fully qualified name through.
     */
    private static final String[] PACKAGES = {"com.zalvovan.unity.", "com.zalvovan.unity.facebook.", "com.zalvovan.log.", "com.zalvovan.core.", "com.zalvovan.", ""};

    @Test
    public void run() throws Exception {
        // Sends android.util.Log output, and with it the platform's Log, to stdout so that it
        // interleaves with the echoed commands and results.
        ShadowLog.stream = System.out;
        TestSupport.start();
        TestSupport.startGateway();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("commands")))) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            String[] words = line.split("\\s+");
            try {
                // Void.TYPE marks a void call or a UI action, so a method that returns null still
                // prints "=> null".
                Object result = run(words);
                if (result != Void.TYPE) System.out.println("=> " + result);
            } catch (Exception e) {
                // Method.invoke wraps the target's own exception in InvocationTargetException, so
                // the cause is printed to show the real error.
                System.out.println("!! " + (e.getCause() != null ? e.getCause() : e));
            }
            // Runs after failed lines too, so answers to an earlier command are not left queued
            // for the next one.
            settle();
        }
    }

    /**
     * words[0] picks the command, and a line with too few words throws inside the try in the loop.
     * For "call Configuration.getGameCode", the last dot splits the class "Configuration" from the
     * method "getGameCode", and the arguments start at index 2, so there are none here.
     */
    private Object run(String[] words) throws Exception {
        switch (words[0]) {
            case "call":
                int dot = words[1].lastIndexOf('.');
                return invoke(find(words[1].substring(0, dot)), null, words[1].substring(dot + 1), words, 2);
            case "activity":
                // Only public methods are found, because invoke uses getMethods, and they are
                // looked up on the activity's runtime class.
                return invoke(UnityPlayer.currentActivity.getClass(), UnityPlayer.currentActivity, words[1], words, 2);
            case "instance":
                Class<?> type = find(words[1]);
                // getInstance must be a public no-argument static method. Its result becomes the
                // receiver, and the arguments start after the method name at index 3.
                return invoke(type, type.getMethod("getInstance").invoke(null), words[2], words, 3);
            case "tap":
                // The words after "tap" are rejoined with single spaces, so a text with spaces
                // still matches, though runs of spaces in it collapse to one.
                View view = findView(dialog().getWindow().getDecorView(), String.join(" ", Arrays.copyOfRange(words, 1, words.length)));
                if (view == null) throw new IllegalArgumentException("no view " + words[1]);
                // The row of a list is clicked through its AbsListView, with its position and id,
                // so that the list's item click listener gets it.
                if (view.getParent() instanceof AbsListView) {
                    AbsListView list = (AbsListView) view.getParent();
                    int position = list.getPositionForView(view);
                    list.performItemClick(view, position, list.getItemIdAtPosition(position));
                } else {
                    view.performClick();
                }
                return Void.TYPE;
            case "back":
                dialog().onBackPressed();
                return Void.TYPE;
            default:
                throw new IllegalArgumentException("unknown command " + words[0]);
        }
    }

    /**
     * Each ClassNotFoundException from a prefix is swallowed, and only when every prefix fails is
     * a new one thrown with the bare name.
     */
    private static Class<?> find(String name) throws ClassNotFoundException {
        for (String prefix : PACKAGES) {
            try {
                return Class.forName(prefix + name);
            } catch (ClassNotFoundException e) {
                // try the next package
            }
        }
        throw new ClassNotFoundException(name);
    }

    /** The first method of that name whose parameters take the arguments, unquoted ones as Strings last. */
    private static Object invoke(Class<?> type, Object target, String name, String[] words, int from) throws Exception {
        String[] args = Arrays.copyOfRange(words, from, words.length);
        Method[] methods = type.getMethods();
        // getMethods returns methods in no set order, and sorting by the generic signature makes
        // the chosen overload the same from run to run.
        Arrays.sort(methods, Comparator.comparing(Method::toGenericString));
        // The first pass lets only quoted words into String parameters, and the second pass lets
        // unquoted ones in too. With m(int) and m(String), "m 5" takes m(int) in the first pass.
        // "m abc" fails both in the first pass and then takes m(String) with "abc" in the second.
        for (boolean unquotedStrings : new boolean[] {false, true}) {
            for (Method method : methods) {
                // Methods are matched by name and argument count only; the types are checked by
                // convert.
                if (!method.getName().equals(name) || method.getParameterCount() != args.length) continue;
                Object[] values = new Object[args.length];
                try {
                    // convert reports a mismatch with IllegalArgumentException or its subclass
                    // NumberFormatException, and the catch moves on to the next method.
                    for (int i = 0; i < args.length; i++) values[i] = convert(args[i], method.getParameterTypes()[i], unquotedStrings);
                } catch (RuntimeException e) {
                    continue;
                }
                // The call itself is outside the try, so an exception thrown by the chosen method
                // propagates instead of trying another overload.
                Object result = method.invoke(target, values);
                return method.getReturnType() == void.class ? Void.TYPE : result;
            }
        }
        throw new NoSuchMethodException(name + " taking " + Arrays.toString(args));
    }

    private static Object convert(String arg, Class<?> type, boolean unquotedStrings) {
        // The length check keeps a lone quote character from counting as an empty quoted string. A
        // quoted word such as "ab" becomes ab, and it can hold no spaces because the line was
        // split at whitespace.
        boolean quoted = arg.length() > 1 && arg.startsWith("\"") && arg.endsWith("\"");
        if (quoted != (type == String.class)) {
            if (type == String.class && unquotedStrings) return arg;
            throw new IllegalArgumentException(arg);
        }
        if (quoted) return arg.substring(1, arg.length() - 1);
        // A String parameter cannot get null this way: unquoted null is a mismatch in the first
        // pass and the text "null" in the second.
        if (arg.equals("null") && !type.isPrimitive()) return null;
        if (type == int.class || type == Integer.class) return Integer.parseInt(arg);
        if (type == long.class) return Long.parseLong(arg);
        if (type == float.class) return Float.parseFloat(arg);
        if (type == boolean.class || type == Boolean.class) {
            // Boolean.parseBoolean would turn any other text into false, so only the exact words
            // true and false are taken.
            if (!arg.equals("true") && !arg.equals("false")) throw new IllegalArgumentException(arg);
            return Boolean.parseBoolean(arg);
        }
        if (type.isInterface() && arg.equals("-")) {
            return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, values) -> {
                // Calls to Object's methods are answered without printing: hashCode gives 0 and
                // the others give "listener".
                if (method.getDeclaringClass() == Object.class) return method.getName().equals("hashCode") ? 0 : "listener";
                System.out.println("listener " + type.getSimpleName() + "." + method.getName() + " " + Arrays.toString(values));
                return null;
            });
        }
        try {
            // The JSON text is taken unquoted and without spaces, such as {"a":1}. A parse failure
            // becomes an IllegalArgumentException, so invoke treats it as a mismatch.
            if (type == JSONObject.class) return new JSONObject(arg);
            if (type == JSONArray.class) return new JSONArray(arg);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
        throw new IllegalArgumentException(arg);
    }

    /**
     * Only the latest dialog is checked, so when it has been dismissed this fails even if an older
     * dialog is still showing.
     */
    private static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) throw new IllegalStateException("no dialog on screen");
        return dialog;
    }

    /**
     * Searches depth-first with the parent before its children, and the first match wins. A view
     * matches by its id's resource entry name, and getResourceEntryName throws for an id that has
     * no name.
     */
    private static View findView(View view, String name) {
        if (view.getId() != View.NO_ID && view.getResources() != null) {
            try {
                if (view.getResources().getResourceEntryName(view.getId()).equals(name)) return view;
            } catch (RuntimeException e) {
                // an id without a name
            }
        }
        // The rows of a list count as tappable even when they are not clickable themselves.
        // contentEquals compares the text's characters, whatever its CharSequence type.
        boolean tappable = view.isClickable() || view.getParent() instanceof AbsListView;
        if (tappable && view instanceof TextView && name.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findView(group.getChildAt(i), name);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Lets the answers that other threads post to the main thread arrive. */
    private static void settle() throws InterruptedException {
        // Twenty rounds of idling the main looper and sleeping 25 ms give other threads about half
        // a second to post their answers. An answer that comes later is delivered during a later
        // command's settle.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
    }
}
