/**
 * Drives the player craft and its follow camera. Input callbacks only set bits in flags;
 * onDestroy, the per-step update, reads those bits to move the pitch and roll sliders and then
 * clears them, so a step's callbacks must come before it. The same step runs the camera state
 * machine: easing into place at start, resting, easing back out after startRise, or swaying. It
 * also moves every body node to the steer offset and counts down the boost started by boost.
 * Effects are spawned on a cooldown while lives are between 1 and 224.
 */
public final class Player2 extends Actor {
   private int state;
   private long progress;
   private short flags = 0;
   private Node2 body;
   private Node2 head;
   private Node2 core;
   private Node2 light;
   private Node2 shadow;
   public Effects effects;
   private long cooldown;
   private SineSlider pitch;
   private SineSlider roll;
   private int steer;
   private int heading;
   private int wobblePhase;
   private long boostRemaining;

   public Player2(Node2 altNode, Node2 bodyNode, Model coreModel, Model shadowModel) {
      // Every part hangs under mainNode except the shadow, which is placed under head; head
      // follows the same steer offset.
      this.camera = RenderCamera.create(Display2.width, Display2.height, 500, 0x100, 16384);
      this.camera.setPosition(0, 100, 400);
      this.camera.setRotation(-512, 0, 0);
      this.mainNode = new NodeGroup();
      ((NodeGroup)this.mainNode).addChild(this.camera);
      this.head = new NodeGroup();
      ((NodeGroup)this.mainNode).addChild(this.head);
      this.altNode = altNode;
      this.altNode.setMode(0);
      this.body = bodyNode;
      this.body.setKind((short)4);
      ((Model)altNode).setDrawMode(2);
      ((Model)bodyNode).setDrawMode(2);
      coreModel.setDrawMode(2);
      shadowModel.setDrawMode(2);
      ((NodeGroup)this.mainNode).addChild(altNode);
      ((NodeGroup)this.mainNode).addChild(bodyNode);
      this.shadow = shadowModel;
      this.shadow.setMode(0);
      ((NodeGroup)this.head).addChild(shadowModel);
      this.shadow.setEnabled(false);
      this.core = coreModel;
      this.core.setMode(0);
      this.core.setKind((short)3);
      ((NodeGroup)this.mainNode).addChild(this.core);
      // light comes from the core model but is also added under mainNode, and it shares core's
      // on/off state and boost timer.
      this.light = coreModel.getChild();
      this.light.setScale(18000, 18000, 18000);
      this.light.setMode(0);
      this.light.setKind((short)3);
      ((NodeGroup)this.mainNode).addChild(this.light);
      // Core and light stay hidden until boost, and the shadow stays hidden until deploy.
      this.core.setEnabled(false);
      this.light.setEnabled(false);
      this.state = 0;
      // progress starts at 1024, the far end of the state 0 move, and falls toward 0.
      this.progress = 1024L;
      this.pitch = new SineSlider(0, 4096);
      this.pitch.advance(1000);
      this.roll = new SineSlider(-96, 96);
      this.steer = 0;
      this.effects = new Effects();
      this.cooldown = 100L;
   }

   public final void onAttach(int volume) {
      // tag ranges from half of volume at pitch 0 to all of volume at pitch 4096: volume 100 with
      // pitch 2048 gives 25 + 50 = 75.
      this.tag = (volume * this.pitch.value >> 13) + (volume >> 1);
   }

   public final void onDetach(int pitchDelta) {
      // Bit 4 turns the roll one way unless the last steer code was 1; bit 8 in onUpdate covers
      // the opposite case.
      if(GameManager.getLastSteer() != 1) {
         this.flags = (short)(this.flags | 4);
      }

   }

   public final void onUpdate(int vertPos) {
      if(GameManager.getLastSteer() != 2) {
         this.flags = (short)(this.flags | 8);
      }

   }

   public final void onRender(int steer) {
      this.flags = (short)(this.flags | 1);
   }

   public final void onHit(int reduce) {
      this.flags = (short)(this.flags | 2);
   }

   public final void onDestroy(int x) {
      // Bit 1 raises pitch at twice the step and takes priority over bit 2, which lowers it at
      // twice the step; with neither set, pitch sinks at the normal rate.
      if((this.flags & 1) != 0) {
         this.pitch.advance(x << 1);
      } else if((this.flags & 2) != 0) {
         this.pitch.retreat(x << 1);
      } else {
         this.pitch.retreat(x);
      }

      // Bit 8 takes priority over bit 4; with neither set, roll relaxes at twice the step.
      if((this.flags & 8) != 0) {
         this.roll.retreat(x << 2);
      } else if((this.flags & 4) != 0) {
         this.roll.advance(x << 2);
      } else {
         this.roll.relax(x << 1);
      }

      switch(this.state) {
      case 0:
         // progress drops by x/2 each step, and once it goes below zero the camera settles in
         // state 1, which isVisible reports.
         this.progress -= (long)(x >> 1);
         if(this.progress < 0L) {
            this.state = 1;
            this.progress = 0L;
         }

         // At progress 1024 the camera sits 3072 lower than at progress 0, and it is tilted by a
         // further progress/2.
         this.camera.setPosition((this.steer << 1) / 3, 2500 - (this.pitch.value >> 7) - (int)this.progress * 9 / 3, (this.pitch.value >> 7) + 2000);
         this.camera.setRotation(-470 + (this.pitch.value >> 7) + ((int)this.progress >> 1), 0, 0);
         break;
      case 2:
         this.progress += (long)(x >> 1);
         // Once progress passes 1024 it is clamped, and the camera is no longer moved in this
         // state, so it keeps its last pose.
         if(this.progress <= 1024L) {
            this.camera.setPosition((this.steer << 1) / 3, 2500 - (this.pitch.value >> 7) - (int)this.progress * 9 / 3, (this.pitch.value >> 7) + 2000);
            this.camera.setRotation(-470 + (this.pitch.value >> 7) + ((int)this.progress >> 1), 0, 0);
         } else {
            this.progress = 1024L;
         }
         break;
      case 3:
         // wobblePhase advances by x/2 and feeds FixedMath.sin for a side offset, a matching yaw
         // and a smaller depth bob.
         this.wobblePhase += x >> 1;
         this.camera.setPosition(512 * FixedMath.sin(this.wobblePhase >> 1) >> 12, 50 - (this.pitch.value >> 7), 350 + (this.pitch.value >> 7) + (64 * FixedMath.sin(this.wobblePhase + 512) >> 12));
         this.camera.setRotation(-128 + (this.pitch.value >> 6), 512 * FixedMath.sin(this.wobblePhase >> 1) >> 12, 0);
         break;
      default:
         this.camera.setPosition((this.steer << 1) / 3, 2500 - (this.pitch.value >> 7), (this.pitch.value >> 7) + 2000);
         this.camera.setRotation(-470 + (this.pitch.value >> 7), 0, 0);
         break;
      }
      // heading was computed from roll at the end of the previous step, so steering lags one step;
      // steer is then kept within -2048..2048.
      this.steer -= this.heading;
      this.steer = this.steer < -2048?-2048:(this.steer > 2048?2048:this.steer);
      this.altNode.setRotation(-(this.pitch.value >> 4), this.roll.value << 1, this.roll.value << 2);
      this.body.setRotation(-(this.pitch.value >> 3), this.body.getYaw() + (x << 2) + (this.pitch.value >> 6), this.roll.value << 1);
      this.altNode.setPosition(this.steer, 0, -(this.pitch.value >> 2));
      this.body.setPosition(this.steer, 0, -(this.pitch.value >> 2));
      this.head.setPosition(this.steer, 0, -(this.pitch.value >> 2));
      if(this.core.isEnabled()) {
         this.core.setPosition(this.steer, 0, -(this.pitch.value >> 2));
         this.core.rotate(-(x << 1), x >> 2, x >> 1);
         this.light.setPosition(this.steer, 0, -(this.pitch.value >> 2));
         this.light.setRotation(this.core.getPitch(), this.core.getYaw(), this.core.getRoll() + 1024);
         // boost sets 20000, so with x of 50 the core stays on for 401 steps before it and
         // invulnerability switch off.
         this.boostRemaining -= (long)x;
         if(this.boostRemaining < 0L) {
            this.core.setEnabled(false);
            this.light.setEnabled(false);
            ((Threat)GameManager.getTrackEvents()).setInvulnerable(false);
         }
      }

      if(this.shadow.isEnabled() && !this.shadow.isActive()) {
         this.shadow.setEnabled(false);
      }

      // Roll 96 with x 32 gives 96 * 32 >> 6 = 48, which is subtracted from steer on the next
      // step.
      this.heading = this.roll.value * x >> 6;
      // Clears the input bits so that each step reacts only to callbacks made since the previous
      // one.
      this.flags = 0;
      if(GameManager.getTrackEvents().getLives() <= 0 && this.body.isEnabled()) {
         this.body.setEnabled(false);
      }

      // cooldown counts down by x and rests at -1 once negative. The effect therefore spawns on
      // the first step where lives are 1 to 224, and again once more than another 100 has elapsed.
      this.cooldown = this.cooldown >= 0L?this.cooldown - (long)x:-1L;
      if(this.cooldown < 0L && GameManager.getTrackEvents().getLives() < 225 && GameManager.getTrackEvents().getLives() > 0) {
         this.effects.spawn(this.altNode.getWorldX() - GameManager.offsetX, this.altNode.getWorldY(), this.altNode.getWorldZ() - GameManager.offsetZ);
         this.cooldown = 100L;
      }

   }

   public final Node2 getNodeAt(int index) {
      return this.head;
   }

   public final void startRise() {
      // Runs the state 0 move in reverse, taking progress from 0 back up to 1024.
      this.state = 2;
      this.progress = 0L;
   }

   public final void reset() {
      this.state = 0;
   }

   public final boolean isVisible() {
      return this.state == 1;
   }

   public final RenderCamera getCamera() {
      return this.camera;
   }

   public final int getLayer() {
      return 0;
   }

   public final Node2 getAltNode() {
      return this.altNode;
   }

   public final void boost() {
      this.core.setEnabled(true);
      this.light.setEnabled(true);
      this.boostRemaining = 20000L;
      ((Threat)GameManager.getTrackEvents()).setInvulnerable(true);
   }

   public final void deploy() {
      this.shadow.setEnabled(true);
      this.shadow.play((byte)1);
   }
}
