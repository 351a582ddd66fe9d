package dev.jalviria.genesisvehiclecollision.collision;

/** Broad local zones used for tuning and diagnostics. */
public enum CollisionZoneType {
    FRONT_BUMPER,
    REAR_BUMPER,
    LEFT_SIDE,
    RIGHT_SIDE,
    CHASSIS_CENTER,
    ROOF,
    WHEELS,
    UNDERBODY
}
