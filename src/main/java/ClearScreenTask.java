/**Menu task that prepares the clear screen for the player to view.*/
final class ClearScreenTask extends MenuAction{
	private short status;

	private PlanetScene backdrop;
	
	private final PlanetScene owner;

	public ClearScreenTask(PlanetScene owner, short status, PlanetScene backdrop){
		this.owner=owner;
		this.status=status;
		this.backdrop=backdrop;
	}

	public final void onSelect(){
		PlanetScene.assignNextScreen(this.owner, (new GameScene(PlanetScene.getOwner(this.owner), PlanetScene.getGraphics3D(this.owner), PlanetScene.getGraphics(this.owner), PlanetScene.getGraphics(this.owner).getClipWidth(), PlanetScene.getGraphics(this.owner).getClipHeight(), this.backdrop)));

		this.owner.spare=0;
		((GameScene) PlanetScene.getNextScreen(this.owner)).setup(0, StageController.activeFlags[0], 1.0F, StageController.inactiveFlags[0], false, 0, (byte)0);
		// The black fill clears the owner's whole area before setDone marks the task finished.
		PlanetScene.getGraphics(this.owner).setColor(0, 0, 0);
		PlanetScene.getGraphics(this.owner).fillRect(0, 0, PlanetScene.getWidth(this.owner), PlanetScene.getHeight(this.owner));
		PlanetScene.setDone(this.owner, true);
	}

	public final boolean isEnabled(){
		// Enabled only when status is 0; any other value disables the task.
		if(this.status==0){
			return true;
		}
		return false;
	}
}
