/**
 * Clears the session, sets pendingAction to 1, moves page 5 to page 1 and attaches page 3; enabled
 * while Game2.backAvailable holds.
 */
public final class BackAction implements Task {

  public final void execute() {
    Game2.clearSession();
    Game2.pendingAction = 1;
    ((PageState)Game2.pages[5]).setCurrentPage(1);
    Game2.screens.attach(Game2.pages[3]);
  }

  public final boolean isEnabled() {
    return Game2.backAvailable;
  }
}
