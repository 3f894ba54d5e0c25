// Stand-in for Mojang Brigadier's com.mojang.brigadier.exceptions.CommandSyntaxException: a refused command line.
package com.mojang.brigadier.exceptions;

public class CommandSyntaxException extends Exception {
    public CommandSyntaxException(String message) { super(message); }
}
