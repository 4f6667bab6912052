/*
 * Drives a level-select menu drawn over a 3D map. initialize builds the scene graph, camera and
 * images, and then the host calls updateCamera, renderScene and paint every frame in that order.
 * State bit 0x4 marks map browsing and bit 0x8 the briefing view: confirmLevel switches between
 * them and handleKey routes keys by these bits. setLevel and confirmLevel share selectDelay, which
 * updateCamera counts down; input is ignored until it goes negative. The medals of the shown level
 * slide out and back in through medalOffset, which paint doubles or halves each frame.
 */
import javax.microedition.lcdui.Image;

/**Screen that handles the level select menu.*/
public final class MissionSelectScreen extends MenuHost{
	/**Scene to render the background.*/
	private SceneGroupNode scene;

	/**RenderCamera used to render the background of this screen.*/
	private RenderCamera camera;

	/**RenderCamera target used to render the background of this screen.*/
	private NodeGroup cameraTarget;

	/**Header image for the screen.*/
	private Image headerImage;	

	/**
	 * Suffixes 2, 3 and 4 are the accuracy, agility and mission medal columns, and paint draws at
	 * most one tier per column.
	 */
	private Image gold2;

	private Image gold3;

	private Image gold4;

	private Image silver2;

	private Image silver3;

	private Image silver4;

	private Image bronze2;

	private Image bronze3;

	private Image bronze4;

	/**Current selected level.*/
	private int selectedLevel;

	/**True while the medals slide out before switching to the newly selected level.*/
	private boolean medalsHiding;

	/**Vertical offset of the medals during their slide animation.*/
	private int medalOffset;

	/**Position of each level.*/
	private static final int[] levelPositions={0, 1024, 0,	
			-550, 384, 190,		
			-319, 384, 316,		
			-110, 384, 514,		
			160, 384, 78,		
			104, 384, -60,		
			-90, 384, -240,		
			7, 459, -574,		
			273, 459, -466,		
			389, 412, -312};

	/**Length of the text that defines what level the player has currently selected.*/
	private int textLength;

	/**
	 * Typed-out text box showing the selected level's name and briefing while state bit 0x8 is
	 * set.
	 */
	private TextBox briefing;

	/**
	 * Scratch points reused every frame: paint fills them with world coordinates, and after
	 * Display2.world.project their x and y are read as screen positions.
	 */
	private Point3 point1;

	private Point3 point2;

	private Point3 point3;

	private Point3 point4;

	/**The time until the level can be selected again.*/
	private long selectDelay;

	/**Vertical position of the title text.*/
	private int titleY;

	/**Horizontal offset of the header text and image.*/
	private int headerX;

	/**Level whose medals are currently shown.*/
	private int shownMedalLevel;
	
	/**
	 * Places the camera target at height 100 and joins it to a RenderCamera at height 512 through
	 * a JointSolver, loads map node 6000, loads the images and resets the slide animations; always
	 * returns 0.
	 */
	public final int initialize(){
		MenuGraphics.loadImages();

		// The briefing box is inset 10 pixels on each side and 30 pixels from the top.
		this.briefing=new TextBox(10, 30, Display2.screenWidth-20, Display2.screenHeight-30, " ");
		this.briefing.restartTyping();

		this.scene=new SceneGroupNode();
		this.cameraTarget=new NodeGroup();
		this.cameraTarget.setPosition(0, 100, 0);
		this.scene.addChild(this.cameraTarget);
		Node2 map=AudioManager.loadNode(6000);
		this.scene.addChild(map);
		this.camera=RenderCamera.create(Display2.screenWidth, Display2.screenHeight, 1024, 10, 4096);
		this.camera.setPosition(0, 512, 0);
		this.scene.addChild(this.camera);
		this.scene.addChild(new JointSolver(this.cameraTarget, this.camera));

		Display2.world.setCamera(this.camera);

		setLevel(0);
		this.point1=new Point3();
		this.point2=new Point3();
		this.point3=new Point3();
		this.point4=new Point3();

		// 2 is the shortest label length, the value updateCamera shrinks labels back to on the
		// overview.
		this.textLength=2;
		// Display2.lastMission holds selectedLevel-1 from the last launch; adding 1 maps it back to
		// its slot.
		if(Display2.lastMission!=0)
			this.selectedLevel=(Display2.lastMission+1);
		// Enters map-browsing mode by setting bit 0x4.
		changeState(4L, 0L);
		// An exception stops the remaining loads silently, so every image from the failing one on
		// stays null.
		try{
			this.headerImage=Image.createImage("/HeliStrike/contentHeliStrike/interface/display_commander.png");

			this.gold2=Image.createImage("/HeliStrike/contentHeliStrike/interface/medal_accuracy_gold.png");

			this.gold3=Image.createImage("/HeliStrike/contentHeliStrike/interface/medal_agility_gold.png");

			this.gold4=Image.createImage("/HeliStrike/contentHeliStrike/interface/medal_mission_gold.png");

			this.silver2=Image.createImage("/HeliStrike/contentHeliStrike/interface/medal_accuracy_silver.png");

			this.silver3=Image.createImage("/HeliStrike/contentHeliStrike/interface/medal_agility_silver.png");

			this.silver4=Image.createImage("/HeliStrike/contentHeliStrike/interface/medal_mission_silver.png");

			this.bronze2=Image.createImage("/HeliStrike/contentHeliStrike/interface/medal_accuracy_bronze.png");

			this.bronze3=Image.createImage("/HeliStrike/contentHeliStrike/interface/medal_agility_bronze.png");

			this.bronze4=Image.createImage("/HeliStrike/contentHeliStrike/interface/medal_mission_bronze.png");
		}catch(Exception e){
		}

		// The title starts 50 pixels above the screen and the header 120 pixels off to the side,
		// so the per-frame easing in paint slides them in. medalOffset 50 starts the medals low,
		// and halving brings them up into place.
		this.titleY = -50;
		this.headerX = -120;
		this.medalOffset = 50;
		this.medalsHiding = false;
		this.shownMedalLevel = this.selectedLevel;
		return 0;
	}

	/**Sets the current level that is selected.*/
	private void setLevel(int level){
		// Accepted only once the delay has run out and while the map is shown. Slots 0 to 9 wrap
		// around, so stepping back from slot 0 gives 9 and stepping forward from 9 gives 0.
		if(this.selectDelay<0L&&(getState()&0x4)!=0L){
			if(level>9)
				this.selectedLevel=0;
			else if(level<0)
				this.selectedLevel=9;
			else
				this.selectedLevel=level;
			// Starts the medal hide: paint doubles offset 1 to 2, 4 and so on up to 64, and only
			// once it passes 50 does shownMedalLevel follow the new selection.
			this.medalsHiding=true;
			this.medalOffset=1;
			this.selectDelay=500L;
		}
	}

	/**Switches between the level map and the briefing of the selected level.*/
	private void confirmLevel(){
		// Slot 0 is the map overview and can't be confirmed. Either direction of the switch
		// re-arms the 500 delay.
		if(this.selectDelay<0L){
			if(this.selectedLevel!=0){
				if((getState()&0x4)!=0L){
					// Map to briefing: sets bit 0x8, clears 0x4 and fills the box with the level
					// name and its briefing text.
					changeState(8L, 4L);
					// Level n shows missionNames[n-1] and text 15+n: level 3 gives missionNames[2]
					// and LanguageLoader.getString(18).
					switch(this.selectedLevel){
					case 1:
						this.briefing.setText(Display2.levelNames[(this.selectedLevel-1)]+"\n"+LanguageLoader.getString(16));
						break;
					case 2:
						this.briefing.setText(Display2.levelNames[(this.selectedLevel-1)]+"\n"+LanguageLoader.getString(17));
						break;
					case 3:
						this.briefing.setText(Display2.levelNames[(this.selectedLevel-1)]+"\n"+LanguageLoader.getString(18));
						break;
					case 4:
						this.briefing.setText(Display2.levelNames[(this.selectedLevel-1)]+"\n"+LanguageLoader.getString(19));
						break;
					case 5:
						this.briefing.setText(Display2.levelNames[(this.selectedLevel-1)]+"\n"+LanguageLoader.getString(20));
						break;
					case 6:
						this.briefing.setText(Display2.levelNames[(this.selectedLevel-1)]+"\n"+LanguageLoader.getString(21));
						break;
					case 7:
						this.briefing.setText(Display2.levelNames[(this.selectedLevel-1)]+"\n"+LanguageLoader.getString(22));
						break;
					case 8:
						this.briefing.setText(Display2.levelNames[(this.selectedLevel-1)]+"\n"+LanguageLoader.getString(23));
						break;
					case 9:
						this.briefing.setText(Display2.levelNames[(this.selectedLevel-1)]+"\n"+LanguageLoader.getString(24));
						break;
					}
					this.briefing.restartTyping();
				}else{
					// Briefing back to map: sets 0x4 and clears 0x8.
					changeState(4L, 8L);
				}
				this.selectDelay=500L;
			}
		}
	}

	/**Handles keypresses.*/
	public final void handleKey(int key){
		// Four key codes step to the previous slot and four to the next; setLevel applies the wrap
		// and the delay.
		switch(key){
		case 4:
		case 16:
		case 8192:
		case 32768:
			setLevel(this.selectedLevel-1);
			break;
		case 64:
		case 256:
		case 16384:
		case 65536:
			setLevel(this.selectedLevel+1);
			break;
		// Fire in the briefing launches the mission by storing selectedLevel-1 and switching to
		// screens[2]; on the map it opens the briefing.
		case 32:
		case 4096:
		case 131072:
			if((getState()&0x8)!=0L){
				Display2.music.stopMusic();
				// Level 1 stores 0, which initialize treats as no earlier mission, so the menu
				// then opens on the overview.
				Display2.lastMission=(this.selectedLevel-1);
				Display2.screenManager.setScreen(Display2.screens[2]);
			}else if((getState()&0x4)!=0L){
				confirmLevel();
			}
			break;
		// In the briefing this key returns to the map; on the map it leaves for screens[1].
		case 262144:
			if((getState()&0x8)!=0L)
				confirmLevel();
			else if((getState()&0x4)!=0L)
				Display2.screenManager.setScreen(Display2.screens[1]);
		}
	}

	/**
	 * Drops the image and point references. paint dereferences them, so it must not run after
	 * this.
	 */
	public final void unload(){
		MenuGraphics.releaseImages();
		AudioManager.release();

		this.point4=null;
		this.point3=null;
		this.point2=null;
		this.point1=null;

		this.gold4=null;
		this.gold3=null;
		this.gold2=null;

		this.headerImage=null;

		this.silver4=null;
		this.silver3=null;
		this.silver2=null;

		this.bronze4=null;
		this.bronze3=null;
		this.bronze2=null;
	}

	/**
	 * The briefing draws a square around the selected level and the typed briefing. The map draws
	 * a stalk and a label for each mission. Both then draw the medals, the bottom bar, the title
	 * and the header.
	 */
	public final void paint(){
		if((getState()&0x8)!=0L){
			// Corners sit 40 units either side on x and z at ground level: level 1 at (-550, 190)
			// gives x from -590 to -510 and z from 150 to 230.
			this.point1.x=(levelPositions[(3*this.selectedLevel)]-40);
			this.point1.y=0;
			this.point1.z=(levelPositions[(3*this.selectedLevel+2)]-40);

			this.point2.x=(levelPositions[(3*this.selectedLevel)]+40);
			this.point2.y=0;
			this.point2.z=(levelPositions[(3*this.selectedLevel+2)]-40);

			this.point3.x=(levelPositions[(3*this.selectedLevel)]+40);
			this.point3.y=0;
			this.point3.z=(levelPositions[(3*this.selectedLevel+2)]+40);

			this.point4.x=(levelPositions[(3*this.selectedLevel)]-40);
			this.point4.y=0;
			this.point4.z=(levelPositions[(3*this.selectedLevel+2)]+40);

			// The outline is drawn only when all four corners project; one failing corner skips
			// the whole square.
			if((Display2.world.project(this.point1))&&(Display2.world.project(this.point2))&&(Display2.world.project(this.point3))&&(Display2.world.project(this.point4))){
				Display2.graphics.setColor(-12287);
				Display2.graphics.drawLine(this.point1.x, this.point1.y, this.point2.x, this.point2.y);
				Display2.graphics.drawLine(this.point2.x, this.point2.y, this.point3.x, this.point3.y);
				Display2.graphics.drawLine(this.point3.x, this.point3.y, this.point4.x, this.point4.y);
				Display2.graphics.drawLine(this.point1.x, this.point1.y, this.point4.x, this.point4.y);
			}
			this.briefing.draw();
		}else{
			// Slot 0 is the overview, so only slots 1 to 9 get markers, and times and levelNames
			// are indexed level-1.
			for(int level=1;level<10;level++){
				this.point1.x=levelPositions[(3*level)];
				this.point1.y=0;
				this.point1.z=levelPositions[(3*level+2)];

				this.point2.x=levelPositions[(3*level)];
				this.point2.y=100;
				this.point2.z=levelPositions[(3*level+2)];

				if((Display2.world.project(this.point1))&&(Display2.world.project(this.point2))){
					String str=new StringBuffer().append("SCORE: ").append(Display2.times[(level-1)]).toString();
					if(this.selectedLevel==level){
						Display2.graphics.setColor(-12287);
						Display2.graphics.drawLine(this.point2.x, this.point2.y, this.point1.x, this.point1.y);
						// Name and score are cut to textLength characters, so they appear to type
						// out as updateCamera grows it. With textLength 5 the score line shows
						// only "SCORE".
						TextPainter.draw(Display2.levelNames[(level-1)].substring(0, (this.textLength<Display2.levelNames[(level-1)].length())?this.textLength:Display2.levelNames[(level-1)].length()), true, this.point2.x, this.point2.y-30, (byte)3);
						TextPainter.draw(str.substring(0, (this.textLength<str.length())?this.textLength:str.length()), true, this.point2.x, this.point2.y-15, (byte)3);
					}else{
						Display2.graphics.setColor(-7631989);
						Display2.graphics.drawLine(this.point2.x, this.point2.y, this.point1.x, this.point1.y);
						// Unselected levels show only the grey name, cut to the same length.
						TextPainter.draw(Display2.levelNames[(level-1)].substring(0, (this.textLength<Display2.levelNames[(level-1)].length())?this.textLength:Display2.levelNames[(level-1)].length()), false, this.point2.x, this.point2.y-15, (byte)3);
					}
				}
			}

		}

		// Slot 0 has no ratings entry, so the overview shows no medals.
		if(this.shownMedalLevel!=0){
			// x advances by the width of each drawn medal, so the columns pack to the left and a
			// column with no medal takes no space.
			int x=5;
			// Each column shows the best tier set in Display2.ratings: gold 0x100, silver 0x10, bronze
			// 0x1 for accuracy, with agility and mission using the same bits shifted left by 1 and
			// 2.
			if((Display2.ratings[(this.shownMedalLevel-1)]&0x100)!=0){
				// Each medal rests 20 pixels above the bottom. Accuracy moves by medalOffset,
				// agility by twice it and mission by four times it, so they slide at staggered
				// speeds: offset 8 lowers them 8, 16 and 32 pixels.
				Display2.graphics.drawImage(this.gold2, 5, Display2.screenHeight-20-this.gold2.getHeight()+this.medalOffset, 0);

				x+=this.gold2.getWidth();
			}else if((Display2.ratings[(this.shownMedalLevel-1)]&0x10)!=0){
				Display2.graphics.drawImage(this.silver2, 5, Display2.screenHeight-20-this.silver2.getHeight()+this.medalOffset, 0);

				x+=this.silver2.getWidth();
			}else if((Display2.ratings[(this.shownMedalLevel-1)]&0x1)!=0){
				Display2.graphics.drawImage(this.bronze2, 5, Display2.screenHeight-20-this.bronze2.getHeight()+this.medalOffset, 0);

				x+=this.bronze2.getWidth();
			}
			if((Display2.ratings[(this.shownMedalLevel-1)]&0x200)!=0){
				Display2.graphics.drawImage(this.gold3, x, Display2.screenHeight-20-this.gold3.getHeight()+(this.medalOffset<<1), 0);

				x+=this.gold3.getWidth();
			}else if((Display2.ratings[(this.shownMedalLevel-1)]&0x20)!=0){
				Display2.graphics.drawImage(this.silver3, x, Display2.screenHeight-20-this.silver3.getHeight()+(this.medalOffset<<1), 0);

				x+=this.silver3.getWidth();
			}else if((Display2.ratings[(this.shownMedalLevel-1)]&0x2)!=0){
				Display2.graphics.drawImage(this.bronze3, x, Display2.screenHeight-20-this.bronze3.getHeight()+(this.medalOffset<<1), 0);

				x+=this.bronze3.getWidth();
			}
			if((Display2.ratings[(this.shownMedalLevel-1)]&0x400)!=0){
				Display2.graphics.drawImage(this.gold4, x, Display2.screenHeight-20-this.gold4.getHeight()+(this.medalOffset<<2), 0);
			}else if((Display2.ratings[(this.shownMedalLevel-1)]&0x40)!=0){
				Display2.graphics.drawImage(this.silver4, x, Display2.screenHeight-20-this.silver4.getHeight()+(this.medalOffset<<2), 0);
			}else if((Display2.ratings[(this.shownMedalLevel-1)]&0x4)!=0){
				Display2.graphics.drawImage(this.bronze4, x, Display2.screenHeight-20-this.bronze4.getHeight()+(this.medalOffset<<2), 0);
			}

		}

		// Hiding doubles the offset until it passes 50 and then swaps in the new level's medals.
		// Otherwise the offset halves each frame (50, 25, 12, 6, 3, 1, 0), which slides the medals
		// back into place.
		if(this.medalsHiding){
			this.medalOffset<<=1;
			if(this.medalOffset>50){
				this.medalsHiding=false;
				this.shownMedalLevel=this.selectedLevel;
			}
		}else{
			this.medalOffset>>=1;
		}
		// Bottom bar 18 pixels high, with a dark top edge and a lighter line below it.
		Display2.graphics.setColor(-13421773);
		Display2.graphics.fillRect(0, Display2.screenHeight-18, Display2.screenWidth, 18);
		Display2.graphics.setColor(0);
		Display2.graphics.drawLine(0, Display2.screenHeight-18, Display2.screenWidth, Display2.screenHeight-18);
		Display2.graphics.setColor(-11184811);
		Display2.graphics.drawLine(0, Display2.screenHeight-17, Display2.screenWidth, Display2.screenHeight-17);
		Display2.graphics.setColor(9145227);
		// The right soft-key label is right-aligned 2 pixels from the edge.
		Display2.graphics.drawString(LanguageLoader.getString(68), Display2.screenWidth-Display2.font.stringWidth(LanguageLoader.getString(68))-2, Display2.screenHeight-Display2.font.getHeight()-1, 0);
		// A mission slot on the map shows the circle icon and text 66, the overview shows the
		// double arrow, and the briefing shows text 67.
		if((this.selectedLevel!=0)&&((getState()&0x4)!=0L)){
			Display2.graphics.drawImage(MenuGraphics.circleGrey, (Display2.screenWidth>>1)-(MenuGraphics.circleGrey.getWidth()>>1), Display2.screenHeight-5-MenuGraphics.circleGrey.getHeight(), 0);
			Display2.graphics.drawString(LanguageLoader.getString(66), 2, Display2.screenHeight-Display2.font.getHeight()-1, 0);
		}else if((getState()&0x4)!=0L){
			Display2.graphics.drawImage(MenuGraphics.doubleArrowGrey, (Display2.screenWidth>>1)-(MenuGraphics.doubleArrowGrey.getWidth()>>1), Display2.screenHeight-5-MenuGraphics.doubleArrowGrey.getHeight(), 0);
		}else{
			Display2.graphics.drawString(LanguageLoader.getString(67), 2, Display2.screenHeight-Display2.font.getHeight()-1, 0);
		}

		// titleY<<9>>12 is titleY divided by 8, rounded down. On the map the title eases in: -50
		// becomes -50-(-7) = -43. The header meanwhile moves 15 further off each frame.
		if((getState()&0x4)!=0L){
			this.titleY-=(this.titleY<<9>>12);
			this.headerX-=15;
		}else{
			// In the briefing the title moves up 7 each frame and the header eases in: -120
			// becomes -120-(-15) = -105.
			this.titleY-=7;
			this.headerX-=(this.headerX<<9>>12);
		}

		TextPainter.draw(LanguageLoader.getString(26), true, 0, this.titleY+4, (byte)18);

		TextPainter.draw(LanguageLoader.getString(25), true, this.headerX+10, 4, (byte)3);

		// The image mirrors the header text, so a negative headerX pushes it off the right edge.
		Display2.graphics.drawImage(this.headerImage, Display2.screenWidth-this.headerImage.getWidth()-4-this.headerX, 3, 0);
	}

	/**
	 * Clears to black, then renders the scene through the 3D context bound to the 2D graphics,
	 * advancing the world by the inherited time before releasing it.
	 */
	public final void renderScene(){
		Display2.graphics.setColor(0);
		Display2.graphics.fillRect(0, 0, Display2.screenWidth, Display2.screenHeight);
		Display2.graphics3D.bind(Display2.graphics);
		Display2.world.render(this.scene);
		Display2.world.update(time);
		Display2.graphics3D.release(Display2.graphics);
	}

	public final void handleState(long set, long clear){
	}

	/**Handles the animation of the moving camera.*/
	public final void updateCamera(){
		// The countdown stops once it goes negative. 500 with a frameTime of 100 runs 400, 300,
		// 200, 100, 0, -100, so one frame passes at 0 before setLevel accepts input again.
		if(this.selectDelay>=0L)
			this.selectDelay-=super.frameTime;
		if((getState()&0x4)!=0L){
			if(this.selectedLevel==0){
				// Shifts bind looser than + and -, so each whole difference is shifted: the camera
				// closes 1/16 of the remaining gap per frame. RenderCamera y 512 heading for 1024 moves
				// (1024-512)>>4 = 32. The overview (slot 0) sits 512 back on z, a mission 100.
				this.camera.translate(levelPositions[(3*this.selectedLevel)]-this.camera.getX()>>4, levelPositions[(3*this.selectedLevel+1)]-this.camera.getY()>>4, levelPositions[(3*this.selectedLevel+2)]+512-this.camera.getZ()>>4);
			}else
				this.camera.translate(levelPositions[(3*this.selectedLevel)]-this.camera.getX()>>4, levelPositions[(3*this.selectedLevel+1)]-this.camera.getY()>>4, levelPositions[(3*this.selectedLevel+2)]+100-this.camera.getZ()>>4);

			// The target closes 1/8 of its x and z gap each frame, twice the camera's rate; its
			// height never changes.
			this.cameraTarget.translate(levelPositions[(3*this.selectedLevel)]-this.cameraTarget.getX()>>3, 0, levelPositions[(3*this.selectedLevel+2)]-this.cameraTarget.getZ()>>3);
			// Labels grow one character per frame up to 15 while a mission is selected and shrink
			// back to 2 on the overview.
			if(this.selectedLevel==0){
				if(this.textLength>2)
					this.textLength-=1;
			}else{
				if(this.textLength<15)
					this.textLength+=1;
			}
		}else{
			// In the briefing the camera circles the level, offset on x and z by the sine and
			// cosine of a quarter of the time, at half the level's height: level 1 at 384 gives
			// 192.
			this.camera.translate(levelPositions[(3*this.selectedLevel)]+(FixedMath.sin((int)time>>2)>>5)-this.camera.getX()>>4, (levelPositions[(3*this.selectedLevel+1)]>>1)-this.camera.getY()>>4, levelPositions[(3*this.selectedLevel+2)]+(FixedMath.cos((int)time>>2)>>5)-this.camera.getZ()>>4);
			this.cameraTarget.translate(levelPositions[(3*this.selectedLevel)]-this.cameraTarget.getX()>>3, 0, levelPositions[(3*this.selectedLevel+2)]-this.cameraTarget.getZ()>>3);
		}
	}
}
