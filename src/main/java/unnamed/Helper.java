package unnamed;

/** Shared by BallGameScreen.sharedHelper; built during its static set-up, so it reads nothing. */
public final class Helper {
}
