/**
 * Rebuilds the search result menu.
 */
final class SearchMenuListener implements Task {
    private final RaceScreen3 host;

    SearchMenuListener(RaceScreen3 host) {
        this.host = host;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public void execute() {
        String[] results;

        // The selected buddy is deleted first, then the menu is rebuilt from the remaining list.
        GameState.deleteBuddy(GameState.selectedBuddy);
        host.menuPanel.clearChildren();

        if ((results = GameState.getBuddies()) != null) {
            // The list holds pairs: each even entry labels a button and travels with the following
            // odd entry into its command, whose index i / 2 is the pair number, so entries 4 and 5
            // form pair 2.
            for (int i = 0; i < results.length; i += 2) {
                host.menuPanel.appendChild(
                        new ButtonItem(results[i], GameState.graphics,
                                new SceneCommand(i / 2, results[i],
                                        results[i + 1], host.statusItem,
                                        RaceScreen3.getMenu(host))));
            }
        }

        // A fixed New Search button always ends the menu, even with no results.
        host.menuPanel.appendChild(
                new ButtonItem("New Search", GameState.graphics, new TrackStarter()));

        host.extraPanel.reset();
        RaceScreen3.getMenu(host).setPage(15);
    }
}
