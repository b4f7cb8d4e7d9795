package net.milerel.webbels.core;

/*  Interface for platform-dependent parts.
 */
public interface Platform {
    /**
     * Callers check this before they build any orientation controls.
     */
    boolean supportsSetOrientation();
    /**
     * The value is "portrait", "landscape" or "none".
     */
    void setOrientation(String orientation);
}
