/*
 * Base class for player add-ons: setPlayer stores the MVEditor and then calls the onPlayerAttached
 * hook, which is empty by default.
 */
package unnamed;

public abstract class PlayerComponent {

    private MVEditor player;

    protected MVEditor getPlayer() {
        return player;
    }

    public final void setPlayer(MVEditor player) {
        this.player = player;
        onPlayerAttached(player);
    }

    protected void onPlayerAttached(MVEditor player) {

    }

}
