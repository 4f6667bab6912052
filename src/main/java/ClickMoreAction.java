/**
 * Always-enabled task that shows the owner's request-state dialog with a prompt, then marks the
 * owner's search result ready.
 */
final class ClickMoreAction implements Task {
    private final RaceScreen3 owner;


    ClickMoreAction(RaceScreen3 screen) {
        this.owner = screen;
    }
    
    public final boolean isEnabled() {
        return true;
    }

    // 案内メッセージを表示して結果の準備完了を通知
    public final void execute() {
        RaceScreen3.getRequestState(owner).showDialog(GameState.messageType, "Click More to go on");
        RaceScreen3.setSearchResultReady(owner, true);
    }

}
