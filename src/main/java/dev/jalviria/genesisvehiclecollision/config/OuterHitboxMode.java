/*
 * Lists the outer hitbox modes a config string can select, and fromConfig maps that text to a
 * constant.
 */
package dev.jalviria.genesisvehiclecollision.config;

import java.util.Locale;

public enum OuterHitboxMode {
    LEGACY,
    DISABLED_FOR_PHYSICS,
    VIRTUAL_REDUCED,
    CENTER_ONLY,
    DEBUG_ONLY;

    /**
     * Trims and upper-cases the value, so " center_only " gives CENTER_ONLY; null or unknown text
     * falls back to VIRTUAL_REDUCED.
     */
    public static OuterHitboxMode fromConfig(String value) {
        if (value == null) {
            return VIRTUAL_REDUCED;
        }
        try {
            return OuterHitboxMode.valueOf(value.trim().toUpperCase(Locale.ROOT));
        } catch (IllegalArgumentException ignored) {
            return VIRTUAL_REDUCED;
        }
    }
}
