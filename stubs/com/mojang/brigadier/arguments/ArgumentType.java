// Stand-in for Mojang Brigadier's com.mojang.brigadier.arguments.ArgumentType: parses one token of the command line.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    T parse(String token) throws CommandSyntaxException;
}
