package com.s1243808733.aide.util;

/**
 * A user command of the run menu: the name shown in the menu and the shell command line that the
 * terminal runs. Stored in commands.json by CustomCommand (Gson, fields "name" and "cmd").
 */
public class Command {

    private String name;
    private String cmd;

    public Command(String name, String cmd) {
        this.name = name;
        this.cmd = cmd;
    }

    public String getName() {
        return name;
    }

    public String getCmd() {
        return cmd;
    }
}
