package app.core;

/**
 * Game info from the game/init reply.
 */
public class GameInitInfo {
    /**
     * Public because the JSON reader sets only public instance fields named like the keys.
     */
    public String gameName;
    public String gameIcon;
    /**
     * Days a first login stays valid for auto-login.
     */
    public int validity;
    public String maintenanceContent;
}
