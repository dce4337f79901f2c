/*
 * Stand-in for the host application (not part of the plug-in): the host's typed commands. Each line
 * read from standard input is matched against the registered names (longest match); the rest of
 * the line gives the arguments.
 */
package com.st.microxplorer.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.SwingUtilities;

public class CommandLineManager {

    private static final class Command {
        String help;
        int nbArgs;
        CommandLineListener listener;
    }

    private static final Map<String, Command> commands = new LinkedHashMap<>();

    public static synchronized void addCommand(String name, String help, int nbArgs, CommandLineListener listener) {
        Command command = new Command();
        command.help = help;
        command.nbArgs = nbArgs;
        command.listener = listener;
        commands.put(name, command);
    }

    /** Reads commands from the stream, one a line, on a thread of its own */
    public static void startReader(InputStream in) {
        Thread reader = new Thread(() -> {
            try (BufferedReader lines = new BufferedReader(new InputStreamReader(in))) {
                String line;
                while ((line = lines.readLine()) != null) {
                    if (!line.isBlank())
                        System.out.println(execute(line));
                }
            } catch (IOException ex) {
                System.err.println("Command reader stopped: " + ex.getMessage());
            }
        }, "command-line-reader");
        reader.setDaemon(true);
        reader.start();
    }

    /**
     * Runs one typed line: the help on a wrong argument count, "Unknown command" when no name
     * matches, else OK or KO from the listener, run on the Swing thread.
     */
    public static String execute(String line) {
        String text = line.trim();
        String name = null;
        Command command = null;
        synchronized (CommandLineManager.class) {
            for (Map.Entry<String, Command> entry : commands.entrySet()) {
                String key = entry.getKey();
                if ((text.equals(key) || text.startsWith(key + " ")) && (name == null || key.length() > name.length())) {
                    name = key;
                    command = entry.getValue();
                }
            }
        }
        if (command == null)
            return "Unknown command: " + text;
        String rest = text.substring(name.length()).trim();
        String[] args = rest.isEmpty() ? new String[0] : rest.split("\\s+");
        if (args.length != command.nbArgs)
            return "Usage: " + command.help;
        boolean[] result = new boolean[1];
        CommandLineListener listener = command.listener;
        try {
            SwingUtilities.invokeAndWait(() -> result[0] = listener.onCommandEntered(args));
        } catch (InterruptedException | InvocationTargetException ex) {
            return "KO";
        }
        return result[0] ? "OK" : "KO";
    }
}
