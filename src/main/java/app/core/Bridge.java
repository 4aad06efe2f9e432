package app.core;

/**
 * Handle the game passes along with a splash request (AdFacade.loadSplash); no member is used.
 */
public interface Bridge {
}
