// Stand-in for Brigadier's ArgumentType: parses the rest of the input into a value.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

public interface ArgumentType<T> {
    T parse(String remaining) throws CommandSyntaxException;
}
