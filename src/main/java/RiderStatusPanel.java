/*
 * Draws a sliding info panel at the top of the screen that cycles between three pages: team,
 * country, pilot and racer text; three ten-LED gauges; and inner and outer rim stars. The
 * constructor turns raw stats into gauge levels, and loadResources localizes labels and loads
 * images; it must run before paint, and release undoes it until it runs again. Each paint draws
 * the page chosen by flags and state, then calls update, which advances a slide by halving or
 * quadrupling slideOffset. cycleRimState starts a slide-out, and update swaps in saved values and
 * slides the next page in.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RiderStatusPanel {
	/**
	 * Values of state; update also handles 5 and 7, which have no name here.
	 */
	private static final int POS_INITIAL = 0;
	private static final int POS_ON_SCREEN = 1;
	private static final int POS_INNER_RIM = 2;
	private static final int POS_RACER_STATS = 3;
	private static final int POS_OUTER_RIM = 6;
	private static final int POS_EXIT = 4;
	private static final int POS_OFF_SCREEN = 8;
	/**
	 * Bits of flags naming the page to show; cycleRimState rotates them 1 to 2 to 4 and back to 1.
	 */
	private static final int ACTIVE_CONTENT = 1;
	private static final int ACTIVE_RIMS = 2;
	private static final int ACTIVE_STATS_ONLY = 4;
	private int teamIndex;
	private String racerName;
	private Image teamImage;
	private Graphics graphics;
	private boolean pendingChange;
	/**
	 * Copied into the live team index, image and name when update finishes a slide-out with
	 * pendingChange set.
	 */
	private int savedTeamIndex;
	private Image savedTeamImage;
	private String savedRacerName;
	private boolean initialized;
	private int panelX;
	private int panelY;
	private boolean active;
	private int state;
	private int flags;
	/**
	 * Gauge levels are compared against LED indices 0 to 9; each target is copied into its live
	 * level at the same point as the saved team fields.
	 */
	private float speedGauge;
	private float speedGaugeTarget;
	private float handlingGauge;
	private float handlingGaugeTarget;
	private int accelerationGauge;
	private int accelerationGaugeTarget;
	private boolean outerRimEnabled;
	private boolean outerRimDefault;
	private boolean innerRimEnabled;
	private boolean innerRimDefault;
	private Image starOnImage;
	private Image starOffImage;
	/**
	 * Pixel width of each label in font 0, used as the x offset at which the matching value is
	 * drawn.
	 */
	private int[] labelOffsets;
	/**
	 * Slide progress: halved each frame while sliding in, quadrupled while sliding out; zero lets
	 * update choose the next state.
	 */
	private int slideOffset;
	/**
	 * Top of the panel, recomputed by update every frame.
	 */
	public int slideY;
	public int contentX;
	private Image ledOnImage;
	private Image ledOffImage;
	private String[] labels;

	/**
	 * Live and target gauges start equal; panelY is four font-0 lines plus 10 pixels, and the
	 * first four labels are placeholders that loadResources replaces.
	 */
	public RiderStatusPanel(int teamIndex, String racerName, Graphics graphics, float speedValue, float handlingValue, int accelerationLevel, boolean innerRimDefault, boolean outerRimDefault) {
		this.labelOffsets = new int[]{0, 0, 0, 0, 0, 0, 0};
		this.savedTeamIndex = teamIndex;
		this.savedTeamImage = Assets.loadImage(Game.racerData[this.savedTeamIndex][3]);
		this.savedRacerName = racerName;
		this.labels = new String[]{"TEAM", "COUNTRY", "PILOT", "RACER", String.valueOf(Game.texts.getText(60)) + ":", String.valueOf(Game.texts.getText(61)) + ":", String.valueOf(Game.texts.getText(62)) + ":"};
		this.teamIndex = teamIndex;
		this.racerName = racerName;
		this.graphics = graphics;
		this.speedGauge = (this.speedGaugeTarget = this.toSpeedGauge(speedValue));
		this.handlingGauge = (this.handlingGaugeTarget = (float)this.toHandlingLevel(handlingValue));
		this.accelerationGauge = (this.accelerationGaugeTarget = this.toAccelerationLevel(accelerationLevel));
		this.innerRimDefault = innerRimDefault;
		this.innerRimEnabled = this.innerRimDefault;
		this.outerRimDefault = outerRimDefault;
		this.outerRimEnabled = this.outerRimDefault;
		this.panelX = Game.screenWidth;
		this.panelY = 4 * Font2.getFontHeight(0) + 10;
		this.active = true;
		this.pendingChange = false;
		this.initialized = false;
	}

	/**
	 * Restores the text and images that release clears, and setting bit 1 of flags makes the team
	 * page the first one shown.
	 */
	public final void loadResources() {
		this.labels[0] = String.valueOf(Game.texts.getText(18)) + ": ";
		this.labels[1] = String.valueOf(Game.texts.getText(34)) + ": ";
		this.labels[2] = String.valueOf(Game.texts.getText(35)) + ": ";
		this.labels[3] = String.valueOf(Game.texts.getText(36)) + ": ";
		Font2.setFont(0);
		for (int i = 0; i < this.labelOffsets.length; ++i) {
			this.labelOffsets[i] = Font2.getStringWidth(this.labels[i]);
		}
		this.teamImage = Assets.loadImage(Game.racerData[this.teamIndex][3]);
		this.savedTeamImage = Assets.loadImage(Game.racerData[this.savedTeamIndex][3]);
		this.racerName = this.savedRacerName;
		this.ledOnImage = Assets.loadImage("/Planet_Riders_3D/content/interface/display_ledon.png");
		this.ledOffImage = Assets.loadImage("/Planet_Riders_3D/content/interface/display_ledoff.png");
		this.starOnImage = Assets.loadImage("/Planet_Riders_3D/content/interface/display_star_on.png");
		this.starOffImage = Assets.loadImage("/Planet_Riders_3D/content/interface/display_star_off.png");
		this.pendingChange = false;
		this.active = true;
		this.initialized = true;
		this.flags |= 0x1;
	}

	public final void paint() {
		// Without loadResources the images are null, so paint logs and returns; update is skipped
		// too, so the panel does not animate.
		if (!this.initialized) {
			System.out.println("Error: needs to be initialized:" + this.toString());
			return;
		}
		this.graphics.setColor(2193556);
		Draw.fillRect(-1, this.slideY, this.panelX + 2, this.panelY, 7828821);
		this.graphics.setColor(0);
		Draw.drawRect(-1, this.slideY, this.panelX + 2, this.panelY, 7828821);
		// States 0 and 3 show only the empty panel body.
		if (this.state != POS_INITIAL && this.state != POS_RACER_STATS) {
			final int startY = this.slideY + 4;
			// The team page shows for bit 1, or while state 2 slides it out; states 6 and 8 are
			// slide-outs of the other pages. After cycleRimState from the team page, flags is 2
			// and state 2, so this branch keeps drawing the old page until update sets state 1 and
			// the gauge branch takes over.
			if (((this.flags & ACTIVE_CONTENT) != 0x0 || this.state == POS_INNER_RIM) && this.state != POS_OUTER_RIM && this.state != POS_OFF_SCREEN) {
				Font2.setFont(2);
				Draw.drawText(this.labels[0], this.contentX, startY, 5591040);
				Draw.drawText(this.labels[1], this.contentX, startY + Font2.getHeight(), 5591040);
				Draw.drawText(this.labels[2], this.contentX, startY + (Font2.getHeight() << 1), 5591040);
				Draw.drawText(this.labels[3], this.contentX, startY + 3 * Font2.getHeight(), 5591040);
				Font2.setFont(1);
				Draw.drawText(Game.racerData[this.teamIndex][0], this.contentX + this.labelOffsets[0], startY, 5591040);
				Draw.drawText(Game.racerData[this.teamIndex][1], this.contentX + this.labelOffsets[1], startY + Font2.getHeight(), 5591040);
				Draw.drawText(Game.racerData[this.teamIndex][2], this.contentX + this.labelOffsets[2], startY + (Font2.getHeight() << 1), 5591040);
				Draw.drawText(this.racerName, this.contentX + this.labelOffsets[3], startY + 3 * Font2.getHeight(), 5591040);
				// Since startY minus slideY is 4, the image y is screenHeight - slideY - panelY +
				// 4, so it moves opposite to the panel.
				Draw.drawImage(this.teamImage, this.contentX, Game.screenHeight - this.slideY - this.panelY + (startY - this.slideY), 11182080);
			} else {
				// Gauge page: bit 2, or state 6 while it slides out.
				if (((this.flags & ACTIVE_RIMS) != 0x0 || this.state == POS_OUTER_RIM) && this.state != POS_INNER_RIM && this.state != POS_OFF_SCREEN) {
					final int labelX = this.contentX + 20;
					Font2.setFont(2);
					Draw.drawText(this.labels[4], labelX, startY + (Font2.getHeight() >> 1), 5591040);
					Draw.drawText(this.labels[5], labelX, startY + (Font2.getHeight() >> 1) + Font2.getHeight(), 5591040);
					Draw.drawText(this.labels[6], labelX, startY + (Font2.getHeight() >> 1) + (Font2.getHeight() << 1), 5591040);
					int value = 0;
					Game.canvas.setColor(10, 45, 57);
					// Rounded backing strip behind the first LED row, ten LED widths plus 2 wide.
					Game.canvas.fillRoundRect(Game.screenWidth - labelX - 11 * this.ledOnImage.getWidth() - 1, 1 + startY + (Font2.getHeight() >> 1) + 0 * Font2.getHeight() + (this.ledOnImage.getHeight() >> 1) - 1, 10 * this.ledOnImage.getWidth() + 2, this.ledOnImage.getWidth() + 4, 3, 3);
					// LED l sits (10 - l) LED widths right of labelX, so index 0 is farthest; it
					// is lit while l is below the level, so a level of 0 or less lights none and
					// 10 or more lights all.
					for (int l = 0; l < 10; ++l) {
						if (l < this.speedGauge) {
							Draw.drawImage(this.ledOnImage, labelX + (10 - l) * this.ledOnImage.getWidth(), 1 + startY + (Font2.getHeight() >> 1) + 0 * Font2.getHeight() + (this.ledOnImage.getHeight() >> 1), 6709248);
						} else {
							Draw.drawImage(this.ledOffImage, labelX + (10 - l) * this.ledOnImage.getWidth(), 1 + startY + (Font2.getHeight() >> 1) + 0 * Font2.getHeight() + (this.ledOnImage.getHeight() >> 1), 6709248);
						}
					}
					Game.canvas.fillRoundRect(Game.screenWidth - labelX - 11 * this.ledOnImage.getWidth() - 1, 1 + startY + (Font2.getHeight() >> 1) + 1 * Font2.getHeight() + (this.ledOnImage.getHeight() >> 1) - 1, 10 * this.ledOnImage.getWidth() + 2, this.ledOnImage.getWidth() + 4, 3, 3);
					for (int l = 0; l < 10; ++l) {
						if (l < this.accelerationGauge) {
							Draw.drawImage(this.ledOnImage, labelX + (10 - l) * this.ledOnImage.getWidth(), 1 + startY + (Font2.getHeight() >> 1) + 1 * Font2.getHeight() + (this.ledOnImage.getHeight() >> 1), 6709248);
						} else {
							Draw.drawImage(this.ledOffImage, labelX + (10 - l) * this.ledOnImage.getWidth(), 1 + startY + (Font2.getHeight() >> 1) + 1 * Font2.getHeight() + (this.ledOnImage.getHeight() >> 1), 6709248);
						}
					}
					Game.canvas.fillRoundRect(Game.screenWidth - labelX - 11 * this.ledOnImage.getWidth() - 1, 1 + startY + (Font2.getHeight() >> 1) + 2 * Font2.getHeight() + (this.ledOnImage.getHeight() >> 1) - 1, 10 * this.ledOnImage.getWidth() + 2, this.ledOnImage.getWidth() + 4, 3, 3);
					for (int l = 0; l < 10; ++l) {
						if (l < this.handlingGauge) {
							Draw.drawImage(this.ledOnImage, labelX + (10 - l) * this.ledOnImage.getWidth(), 1 + startY + (Font2.getHeight() >> 1) + 2 * Font2.getHeight() + (this.ledOnImage.getHeight() >> 1), 6709248);
						} else {
							Draw.drawImage(this.ledOffImage, labelX + (10 - l) * this.ledOnImage.getWidth(), 1 + startY + (Font2.getHeight() >> 1) + 2 * Font2.getHeight() + (this.ledOnImage.getHeight() >> 1), 6709248);
						}
					}
					Font2.setFont(1);
				} else if ((this.flags & ACTIVE_STATS_ONLY) != 0x0 || this.state == POS_OFF_SCREEN) {
					Font2.setFont(2);
					Draw.drawText("INNER RIM:", this.contentX + 20, startY + Font2.getHeight(), 5591040);
					Draw.drawText("OUTER RIM:", this.contentX + 20, startY + Font2.getHeight() + this.starOffImage.getHeight(), 5591040);
					// A lit star marks the rim as enabled; cycleRimState resets both to the
					// constructor defaults.
					Draw.drawImage(this.innerRimEnabled ? this.starOnImage : this.starOffImage, this.contentX + 65, startY + Font2.getHeight() + 1, 6709248);
					Draw.drawImage(this.outerRimEnabled ? this.starOnImage : this.starOffImage, this.contentX + 65, startY + Font2.getHeight() + this.starOffImage.getHeight() + 1, 6709248);
				}
			}
		}
		// Advancing after drawing means the positions used above were set on the previous frame.
		this.update();
	}

	/**
	 * Speed 3.75 maps to level 10, each 0.1 of speed is about 7 levels, and the cast truncates
	 * toward zero: 3.7 gives 6.44, drawn as 6.
	 */
	private int toSpeedGauge(final float speed) {
		return (int)(10.0f + (speed - 3.75f) * 71.11099f);
	}

	/**
	 * Integer division: 75 gives 7, 9 gives 0.
	 */
	private int toAccelerationLevel(final int acceleration) {
		return acceleration / 10;
	}

	/**
	 * Truncates handling times ten, then subtracts 18: 2.5 gives 7, 2.0 gives 2.
	 */
	private int toHandlingLevel(final float handling) {
		return (int)(handling * 10.0f) - 18;
	}

	/**
	 * Only starts a slide-out; the page swap itself happens in update once slideOffset reaches
	 * zero.
	 */
	public final void cycleRimState() {
		this.pendingChange = true;
		// Only the first set bit is acted on, so flags moves 1 to 2, 2 to 4, 4 to 1; with flags 0,
		// only the resets run and pendingChange still becomes true.
		if ((this.flags & ACTIVE_CONTENT) != 0x0) {
			this.flags &= 0xFFFFFFFE;
			this.flags |= ACTIVE_RIMS;
			if (this.state != POS_INNER_RIM) {
				// An offset of 1 is the seed that update quadruples each frame of a slide-out.
				this.slideOffset = 1;
			}
			this.state = POS_INNER_RIM;
			// Stays false until update finishes the swap, so isReady reports false meanwhile.
			this.active = false;
		} else if ((this.flags & ACTIVE_RIMS) != 0x0) {
			this.flags &= 0xFFFFFFFD;
			this.flags |= ACTIVE_STATS_ONLY;
			if (this.state != POS_OUTER_RIM) {
				this.slideOffset = 1;
			}
			this.state = POS_OUTER_RIM;
			this.active = false;
		} else if ((this.flags & ACTIVE_STATS_ONLY) != 0x0) {
			this.flags &= 0xFFFFFFFB;
			this.flags |= ACTIVE_CONTENT;
			if (this.state != POS_OFF_SCREEN) {
				this.slideOffset = 1;
			}
			this.state = POS_OFF_SCREEN;
			this.active = false;
		}
		this.racerName = this.savedRacerName;
		this.innerRimEnabled = this.innerRimDefault;
		this.outerRimEnabled = this.outerRimDefault;
	}

	// Advances the slide animation: picks the next state once the offset has run out, then positions the panel.
	private void update() {
		// State 4 ends the sequence: once there, nothing here runs again until cycleRimState sets
		// a new state.
		if (this.slideOffset == 0 && this.state != POS_EXIT) {
			// 1, 5 and 7 finish at 4, 0 enters at 1, and 2 moves to 3; 3, 6 and 8 keep their value
			// for the switch below.
			if (this.state == POS_ON_SCREEN || this.state == 5 || this.state == 7) {
				this.state = POS_EXIT;
			} else if (this.state == POS_INITIAL) {
				this.state = POS_ON_SCREEN;
			} else if (this.state == POS_INNER_RIM) {
				this.state = POS_RACER_STATS;
			}
			switch (this.state) {
				case POS_INITIAL:
				case POS_ON_SCREEN: {
					// A slide-in starts a full screen width away and halves to zero; from 240 it
					// takes eight halvings.
					this.slideOffset = this.panelX;
					break;
				}
				case POS_INNER_RIM:
				case POS_EXIT: {
					this.slideOffset = 1;
					break;
				}
				case POS_RACER_STATS:
				case POS_OUTER_RIM:
				case POS_OFF_SCREEN: {
					this.slideOffset = 1;
					// With a change pending, the saved values become live and the panel restarts
					// at state 1 to slide in; which page it shows comes from flags, already set by
					// cycleRimState.
					if (this.pendingChange) {
						this.teamIndex = this.savedTeamIndex;
						this.teamImage = this.savedTeamImage;
						this.racerName = this.savedRacerName;
						this.speedGauge = this.speedGaugeTarget;
						this.handlingGauge = this.handlingGaugeTarget;
						this.accelerationGauge = this.accelerationGaugeTarget;
						this.state = POS_ON_SCREEN;
						this.pendingChange = false;
						this.slideOffset = this.panelX;
						this.active = true;
						break;
					}
					break;
				}
			}
		}
		// Base y for this frame; the states below offset the panel from it or hide it.
		final int v = Assets.nextValue(55);
		switch (this.state) {
			case POS_INITIAL:
			case POS_RACER_STATS: {
				// States 0 and 3 move the panel up by slideOffset.
				this.slideY = v - this.slideOffset;
				break;
			}
			case POS_ON_SCREEN:
			case POS_INNER_RIM:
			case 5:
			case POS_OUTER_RIM:
			case 7:
			case POS_OFF_SCREEN: {
				// Parsed as (5 - slideOffset) >> 1: with slideOffset 240 content starts at x -118,
				// and it ends at 2 once the offset is 0.
				this.contentX = 5 - this.slideOffset >> 1;
				this.slideY = v;
				break;
			}
			default: {
				// Exit state: an active panel rests at v, an inactive one is placed fully above
				// the screen.
				if (this.active) {
					this.slideY = v;
					break;
				}
				this.slideY = -this.panelY;
				break;
			}
		}
		switch (this.state) {
			case POS_INITIAL:
			case POS_ON_SCREEN:
			case 5:
			case 7: {
				this.slideOffset >>= 1;
				return;
			}
			case POS_INNER_RIM:
			case POS_RACER_STATS:
			case POS_OUTER_RIM:
			case POS_OFF_SCREEN: {
				// Slide-out offsets grow 1, 4, 16 and so on up to 2^30; the next shift moves the
				// only set bit out of the int, giving 0 on the sixteenth frame, which lets update
				// pick the next state.
				this.slideOffset <<= 2;
				break;
			}
		}
	}

	/**
	 * Bottom edge of the panel, using the same height formula as panelY.
	 */
	public final int getLayoutBottom() {
		return this.slideY + 4 * Font2.getFontHeight(0) + 10;
	}

	/**
	 * True once the panel is active and past state 1, as in state 4 after a slide-in finishes.
	 */
	public final boolean isReady() {
		return this.active && this.state > POS_ON_SCREEN;
	}

	/**
	 * paint refuses to draw until loadResources reloads what this clears; labels, gauges, flags
	 * and state are kept.
	 */
	public final void release() {
		this.initialized = false;
		this.savedTeamImage = null;
		this.racerName = null;
		this.teamImage = null;
		this.ledOnImage = null;
		this.ledOffImage = null;
		this.starOnImage = null;
		this.starOffImage = null;
		// Only a request; the VM may ignore it.
		System.gc();
	}
}
