import com.mascotcapsule.micro3d.v3.ActionTable;
import com.mascotcapsule.micro3d.v3.Figure;

import java.util.Random;

/////////////////////////////////////////////////////////////////////////////
// 
// 	CLASS DEFINITION
//
/////////////////////////////////////////////////////////////////////////////
	
public final class MineManager {

	/////////////////////////////////////////////////////////////////////////////
	// 
	// 	MEMBER VARIABLES
	//
	/////////////////////////////////////////////////////////////////////////////
	
	private Hovercraft[] vehicles;
	private Hovercraft target;
	private Sprite2 zone;
	
	private float nearRange;
	private float farRange;
	private float spacing;

	private Random random = new Random();

	public Mine[] mines;
	
	private Figure mineModel;
	private ActionTable mineActions;
	
	
	/////////////////////////////////////////////////////////////////////////////
	// 
	// 	CONSTRUCTORS
	//
	/////////////////////////////////////////////////////////////////////////////
	
	public MineManager(){
		
		// load 3D model
		
		try {
			// On a load failure the exception is only logged; mineModel or mineActions stay null
			// and later mines are built with them.
			mineModel = new Figure(ImageLoader2.loadScrambledBytes("/Planet_Riders_3D/content/3d/mine.mbac"));
			mineModel.setTexture(TextureLoader.loadTexture("all_antigravs"));
			mineActions = new ActionTable(ImageLoader2.loadScrambledBytes("/Planet_Riders_3D/content/3d/mine.mtra"));
			
			
		} catch (Exception exc){
			System.out.println("PRVehicleInteraction: error loading mine mesh");
		}

	}
	
	/////////////////////////////////////////////////////////////////////////////
	// 
	// 	PUBLIC METHODS
	//
	/////////////////////////////////////////////////////////////////////////////
	
// add a vehicle controller
	
	public final void addVehicle(Hovercraft vehicle){
		
		// if first add
		
		if (vehicles == null){
			
			// add to list
			
			vehicles = new Hovercraft[1];
			vehicles[0] = vehicle;
			
		} else {

			// extend list

			Hovercraft[] vehicleList = new Hovercraft[vehicles.length + 1];
			// A vehicle's index here is passed as index to dropMine and as playerIndex. The array
			// is replaced on each add, so earlier holders of it do not see later vehicles.
			System.arraycopy(vehicles, 0, vehicleList, 0, vehicles.length);
			vehicleList[vehicles.length] = vehicle;
			vehicles = vehicleList;


		}

	}
	
// add a mine from a vehicle

	public final void dropMine(Hovercraft vehicle, int index){
		
		// if first mine
		
		if (mines == null){
			
			// add to list
			
			mines = new Mine[1];
			// Each mine gets the vehicles array current at drop time.
			mines[0] = new Mine(
				mineModel, 
				mineActions,
				vehicle.location, 
				vehicle.forward,
				vehicle.up, 			// up
				vehicle.right,			// right
				vehicle.segment, 
				vehicles, 
				index);
				
		} else {
			
			// extend list

			Mine[] mineList = new Mine[mines.length + 1];
			System.arraycopy(mines, 0, mineList, 0, mines.length);
			mineList[mines.length] = new Mine(
				mineModel, 
				mineActions,
				vehicle.location, 
				vehicle.forward,
				vehicle.up, 			// up
				vehicle.right,			// right
				vehicle.segment, 
				vehicles, 
				index);
			mines = mineList;

		} 
		
		// throttle counts uses left of the held item. The flag set with it by trigger type 2 is
		// cleared at 0, e.g. three drops after a throttle of 3.
		vehicle.throttle--;
		if (vehicle.throttle == 0){
			vehicle.ready = false;
		}

	}
	
// add a bullet from a vehicle

	public final void fireWeapon(Hovercraft vehicle, int index){
		
		// create a bullet with the vehicle's position and speed
		
		if (vehicle instanceof PlayerRider){
			// A vehicle that is not a PlayerRider must be an AiRider, or the cast below throws
			// ClassCastException.
			vehicle.antigrav.addEffect(
				vehicle.position,
				vehicle.lane,
				vehicle.speed,
				5000,
				vehicle.normal.x, vehicle.normal.y, vehicle.normal.z,
				((PlayerRider) vehicle).owner, 
				vehicle.segment);
		} else {
			vehicle.antigrav.addEffect(
				vehicle.position,
				vehicle.lane,
				vehicle.speed,
				5000, 
				vehicle.normal.x, vehicle.normal.y, vehicle.normal.z,
				((AiRider) vehicle).owner, 
				vehicle.segment);
		}
		
		// Same use count as dropMine; here retired is cleared.
		vehicle.throttle--;
		if (vehicle.throttle == 0){
			vehicle.retired = false;
		}
	}

// add a mega-bullet from a vehicle

	public final void fireSecondaryWeapon(Hovercraft vehicle, int index){
		
		// create a bullet with the vehicle's position and speed
		
		if (vehicle instanceof PlayerRider){
			vehicle.highlight.addEffect(
				vehicle.position,
				vehicle.lane,
				8.0f,
				5000,
				vehicle.normal.x, vehicle.normal.y, vehicle.normal.z,
				((PlayerRider) vehicle).owner, 
				vehicle.segment);
		} else {
			vehicle.highlight.addEffect(
				vehicle.position,
				vehicle.lane,
				8.0f, 
				5000, 
				vehicle.normal.x, vehicle.normal.y, vehicle.normal.z,
				((AiRider) vehicle).owner, 
				vehicle.segment);
		}
		
		vehicle.throttle--;
		if (vehicle.throttle == 0){
			vehicle.finishedLap = false;
		}
		
	}

// apply a booster item
	
	public final void applyItem(Hovercraft vehicle, boolean ai){
		if (vehicle != null){
				
			// activate boost
			
			vehicle.boost(true);
			
			vehicle.throttle--;
			if (vehicle.throttle == 0){
				vehicle.crashed = false;
			}

		}
	}
	
	public final void setNearRange(int percent, int baseTime){
		// 1000 / baseTime, e.g. 2.0 for baseTime 500. The division is in float, so baseTime 0
		// gives Infinity.
		nearRange = (float) 1000 / baseTime;
	}
	
	public final void setSpacing(int percent, int baseTime){
		// 400 / baseTime, e.g. 0.4 for 1000. It is used both as the collision cull distance and as
		// the trigger match window.
		spacing = (float) 400 / baseTime;
	}
	
	public final void setFarRange(int percent, int baseTime){
		// 2000 / baseTime, twice the near range for the same baseTime.
		farRange = (float) 2000 / baseTime;
	}

// retrieve the nearest vehicle ahead of or behind a given one
	
	private Hovercraft findNearestVehicle(Hovercraft player, int playerIndex, boolean forward){
		
		// find target
			
		Hovercraft target = null;
		// Finds the closest other vehicle ahead, or behind when forward is false. offset starts at
		// 1, so a gap of 1 or more is never chosen whatever the range. With player.retired set,
		// forward is ignored and the search looks ahead within farRange.
		float range = 0;
		float offset = 1;

		// if a rocket is ready, look ahead within the far range
		
		if (player.retired){
			for (int i=0; i<vehicles.length; i++){

				// if different object
				
				if (i!=playerIndex){
						
					//  check range properly to obtain nearest
						
					if ((range = (vehicles[i].position) - vehicles[playerIndex].position) <= farRange){

						// A negative range is on the other side and is skipped; an equal position,
						// range 0, can be chosen.
						if (range < 0)	
							continue;
						
						if (range < offset){

							// set as possible target 

							offset = range;
							target = vehicles[i];

						}

					}
				}
			}

		// all other scenarios

		} else {

			// if checking forwards
			
			if (forward){

				for (int i=0; i<vehicles.length; i++){

					// if different object
					
					if (i!=playerIndex){
						
						//  check range properly to obtain nearest
						
						if ((range = (vehicles[i].position) - vehicles[playerIndex].position) <= nearRange){

							if (range < 0)	
								continue;
							
							if (range < offset){

								// set as possible target 

								offset = range;
								target = vehicles[i];

							}

						}
					}
				}
			
			// if checking backwards

			} else {

				for (int i=0; i<vehicles.length; i++){


					// if different object
					
					if (i!=playerIndex){
						
						//  check range properly to obtain nearest
						
						if ((range = (vehicles[playerIndex].position) - vehicles[i].position) <= nearRange){

							if (range < 0)	
								continue;

							if (range < offset){

								// set as possible target 

								offset = range;
								target = vehicles[i];

							}

						}
					}

				}

			}

		} // end of range checks
		
		return target;

	}
	
/////////////////////////////////////////////////////////////////////////////
// 
// 	Update mines - 2D line/line collision for y, 3D collision for x * z
// 
/////////////////////////////////////////////////////////////////////////////
	
	public final void update(long timeDelta){
	
		// update countdown
		
		if (GlobalState.startTime > 0){
			GlobalState.startTime -= timeDelta;
		}
		
		// Clamped so a timeDelta overshooting the countdown never leaves it negative.
		if (GlobalState.startTime < 0){
			GlobalState.startTime = 0;
		}
		
		// for all mines
		
		if (mines != null){
			for (int i=0; i<mines.length; i++){
				
				// if valid
				
				if (mines[i] != null){
					
					// if active 
	
					if (mines[i].isActive()){
						
						// update
						
						mines[i].update(timeDelta);
						
						// check for a hit vehicle

						Hovercraft vehicle;
						// A non-null target was hit by this mine this update and loses 25 health
						// and a quarter of its speed.
						if ((vehicle = mines[i].getTarget()) != null){
							
							// hit vehicle
							
							vehicle.wasHit = true;
							vehicle.health -= 25;
							vehicle.speed *= 0.75f;
							
						} // end of if collided

					} else {

						// remove the mine
						
						if (mines.length == 1){
							
							// delete array
							
							mines[0] = null;
							mines = null;
							
						} else {
							
							Mine[] mineList = new Mine[mines.length - 1];
							// Copies around slot i. For example, length 4 and i 1 keeps old slots
							// 0, 2 and 3 as new slots 0, 1 and 2.
							System.arraycopy(mines, 0, mineList, 0, i);
							System.arraycopy(mines, i + 1, mineList, i, mines.length - i - 1);
							mines = mineList;
							
						}
						
						// Removing a mine replaces the array, so the loop stops here. At most one
						// mine is removed per update, and mines after it are not updated this
						// frame. When the last mine goes, mines is null, and continuing would
						// throw on mines.length.
						break;
						
					}
				}
				
			}
		}
		
		// for all vehicles - check for collision with other vehicles by sampling current and last positions

		if (vehicles != null){
			for (int i=0; i<vehicles.length; i++){
				for (int j=0; j<vehicles.length; j++){
					if (i != j){
									
						Hovercraft vi = vehicles[i];
						Hovercraft vj = vehicles[j];
	
// first tier checks, position offset
	
						
										boolean hasCollided = false;
										// Pairs are culled against vehicles[0], the first vehicle
										// added. A pair is skipped when both trail it by more than
										// spacing, or either leads it by more than 20 times
										// spacing (8.0 when spacing is 0.4).
										if (
											(vi.position + spacing < vehicles[0].position &&
											vj.position + spacing < vehicles[0].position) || 
											(vehicles[0].position + spacing * 20 < vi.position || 
											vehicles[0].position + spacing * 20 < vj.position)
											) {
											
										} else if (vi.getPositionFraction() + spacing < vj.getPrevPositionFraction() || vi.getPrevPositionFraction() > vj.getPositionFraction() + spacing){
											
										// skip pairs that are both already steer locked
											
										} else if (!vehicles[i].steerLocked || !vehicles[j].steerLocked) { 
	
	
	// 2d collision for lane and position
	
											float denom;
											// Intersects the two moves from previous to current
											// (lane, position) as line segments. denom is zero
											// when they are parallel or either vehicle did not
											// move; then only the bounding volume test can
											// register a hit.
											if ((denom = (vj.position - vj.prevPosition) * ((vi.lane - vi.prevLane)) - (vj.lane - vj.prevLane) * (vi.position - vi.prevPosition)) != 0){
												
												float ua = (vj.lane - vj.prevLane) * (vi.prevPosition - vj.prevPosition) - ((vj.position - vj.prevPosition) * (vi.prevLane - vj.prevLane));
												ua /= denom;
												float ub = ((vi.lane - vi.prevLane) * (vi.prevPosition - vj.prevPosition) - ((vi.position - vi.prevPosition) * (vi.prevLane - vj.prevLane)));		 
												ub /= denom; 
												
												// ua is the fraction along vi's move and ub along
												// vj's. Both must lie in 0..1 so the crossing
												// happened this frame, and within 0.2 of each other
												// so both reached it at about the same time.
												if (ub < 0 || ua < 0 || ub > 1 || ua > 1){
	
												} else if (MathUtil.abs(ua - ub) < 0.2f){
													hasCollided = true;
													
													// handle collision - basic response..
													// adjust position on line if colliding
													
													StageLoader.profile.interpolate(vi.position, 16);
													vi.lane += (int) (ub * (vi.lane - vi.prevLane));
													// Keeps vi within plus or minus (width / 4 - 100) of
													// the centre, e.g. 900 for width 4000, and puts vj
													// on the same edge.
													if (MathUtil.abs(vi.lane) > (StageLoader.profile.rollValue >> 2) - 100){
														if (vi.lane > 0){
															vi.lane = (StageLoader.profile.rollValue >> 2) - 100;
														} else {
															vi.lane = -(StageLoader.profile.rollValue >> 2) + 100;
														}
														vj.lane = vi.lane;
													}

												}
												
											} 
	
										// bounding volume check if the line test found nothing
										
										if (hasCollided || vehicles[i].vehicle.collidesWith(vehicles[j].vehicle)){	
										
											// steer and speed response basic
											
											int id = i;
											// Pass 0 handles i and pass 1 handles j.
											// k%2*i+(k+1)%2*j picks the other vehicle, j on pass 0
											// and i on pass 1. Both become steerLocked, so the
											// reversed pair (j, i) is skipped later in this
											// update.
											for (int k=0; k<2; k++){
												if (k == 1) id = j;
												vehicles[id].steerLocked = true;
												
												// if ahead, slow down
												
												if (vehicles[id].getLanePosition() > vehicles[k%2*i+(k+1)%2*j].getLanePosition()){
													
													// Speed falls by 4 times accel per 250 time units,
													// e.g. accel 2 and timeDelta 50 give 1.6.
													vehicles[id].speed -= 4.0f * vehicles[id].accel * timeDelta / 250.0f;
													
													vehicles[id].sparking = true;
													vehicles[id].wasHit = true;
													
													// Only the vehicle ahead loses health and is marked
													// wasHit; the one behind only slows and sparks.
													vehicles[id].health--;
													
													// adjust lane
	
													if (vehicles[id].velocity.z <= 0){
														vehicles[id].lane -= 40;
														vehicles[id].earlyUpdate(timeDelta);
														if (vehicles[id].targetLane > 0) vehicles[id].targetLane = -vehicles[id].targetLane;
														vehicles[id].hitLeft = true;
													} else {
														vehicles[id].lane += 40;
														if (vehicles[id].targetLane < 0) vehicles[id].targetLane = -vehicles[id].targetLane;
														vehicles[id].lateUpdate(timeDelta);
														vehicles[id].hitLeft = false;
													}
													
												// else if this ship is behind, slow it down as well
												} else {
													
													vehicles[id].speed -= 4.0f * vehicles[id].accel * timeDelta / 250.0f;
													
													vehicles[id].sparking = true;
													
													if (vehicles[id].velocity.z > 0){
														vehicles[id].lane -= 40;
														vehicles[id].earlyUpdate(timeDelta);
														if (vehicles[id].targetLane > 0) vehicles[id].targetLane = -vehicles[id].targetLane;
														vehicles[id].hitLeft = true;
													} else {
														vehicles[id].lane += 40;
														vehicles[id].lateUpdate(timeDelta);
														if (vehicles[id].targetLane < 0) vehicles[id].targetLane = -vehicles[id].targetLane;
														vehicles[id].hitLeft = false;
													}
												
												}
	
											} // end for
	
										}
										
										} 
									
					} // end - if vehicle isn't self

				} // end of vehicle j loop, check against all other vehicles
				
			} // end of vehicle i loop, check for all vehicles
	
		}

		// look for triggers under vehicles
		
		for (int i=0; i<vehicles.length; i++){
			
			// find a sprite close to the vehicle
			
			Sprite2 sprite = null;
			
			if (TrackCamera.postSprites != null){
		
				int availableSprites = TrackCamera.postSprites.length;
				
				// fraction within the segment
				float segFraction = vehicles[i].position;
				// Fractional part of position, e.g. 3.25 gives 0.25. Only this is compared with
				// sprite fractions, so a sprite matches in whatever segment the vehicle is.
				segFraction -= Math.floor(vehicles[i].position);
				
				for (int s=0; s<availableSprites; s++){

					// The first sprite within spacing in fraction and 400 in lane is taken, not
					// the closest.
					if (MathUtil.abs(TrackCamera.postSprites[s].fraction - segFraction) < spacing && MathUtil.abs(TrackCamera.postSprites[s].lane - vehicles[i].lane) < 400){
						sprite = TrackCamera.postSprites[s];
						break;
					}
				}
			}
				
			// process the sprite
			
			if (sprite != null){
					
				switch (sprite.pickupType){
					case 1:
					// booster
					vehicles[i].boost(false);

					break;

					case 2:
						int value = random.nextInt(4);
						// A vehicle holds at most one item, given only while all four item flags
						// are false. The random draw is made on every pass over this trigger, used
						// or not.
						if (!vehicles[i].ready && !vehicles[i].retired && !vehicles[i].finishedLap && !vehicles[i].crashed){
							switch (value){
								case 0:
									// set mine ready				
									 vehicles[i].ready = true;
									 vehicles[i].throttle = 3;
								break;
								case 1:
									// set missile ready		
									vehicles[i].finishedLap = true;
									vehicles[i].throttle = 9;
								break;
								case 2:
									// set rocket ready		
									vehicles[i].retired = true;
									vehicles[i].throttle = 3;
								break;	
								case 3:
									// set booster item ready					
									vehicles[i].crashed = true;
									vehicles[i].throttle = 2;
								break;

						}
					}							
					break;

					case 3:
						// repair vehicle, the first vehicle also restarts the countdown
						vehicles[i].health = vehicles[i].maxHealth;
						// Repair by vehicles[0] also sets the countdown, decremented at the top of
						// update, to 2000.
						if (i == 0) GlobalState.startTime = 2000;
					break;
				}

			}
		}

// working decision chain for AI - weapon, up, down, forward - 
		
		for (int i=0; i<vehicles.length; i++){
			
			if (vehicles[i] instanceof AiRider){
				
				((AiRider) vehicles[i]).think(timeDelta);
				
				// check nearest vehicle ahead against weapon range
				
				target = findNearestVehicle(vehicles[i], i, true);
				
				if (vehicles[i].retired && target != null){

					// fire missile

					fireWeapon(vehicles[i], i);
					
				} else if (vehicles[i].finishedLap && target != null){
					
					// fire mega-missile
					
					if (vehicles[i].lap < 0){
	
						// lap works as a cooldown here. A shot fires only once it is below 0, then
						// it is reset to 1000.
						fireSecondaryWeapon(vehicles[i], i);
						vehicles[i].lap = 1000;
						
					} else {
						vehicles[i].lap -= timeDelta;
					}


				} else if (vehicles[i].ready){
					
					// retrieve nearest vehicle behind
					
					target = findNearestVehicle(vehicles[i], i, false);
					
					// if a vehicle is behind, drop a mine
					
					if (vehicles[i].ready && target != null){

						// rank is the same kind of cooldown for mines, reset to 300.
						if (vehicles[i].rank < 0){

							dropMine(vehicles[i], i);
							vehicles[i].rank = 300;

						} else {

							vehicles[i].rank -= timeDelta;

						}
					

					}

				} else {

					// if booster, always use asap
					
					if (vehicles[i].crashed && !vehicles[i].boosting){

						applyItem(vehicles[i], true);

					} else {
						
						// if a vehicle is ahead, steer towards it
						
						if (target != null && vehicles[i].braking){
							
							vehicles[i].setTargetLane(target.getLanePosition());
						
						// otherwise drive normally
							
						} else {

							// find nearest sprite
							
							Sprite2 sprite = null;
							
							if (TrackCamera.postSprites != null){
								
								float range = 0;
								float offset = 1;
								sprite = null;

								int size = TrackCamera.postSprites.length;
									
								for (int j=0; j<size; j++){

									// fraction within the segment
									float segFraction = vehicles[i].position;
									segFraction -= Math.floor(vehicles[i].position);
								
									//  check range properly to obtain nearest
									
									if ((range = TrackCamera.postSprites[j].fraction - (segFraction)) <= nearRange){

										if (range < 0)	
											continue;

										if (range < offset){

											// set as possible target 

											offset = range;
											sprite = TrackCamera.postSprites[j];

										}

									}
				
								}
							}
							
							// if within range, turn towards active node
							
							zone = sprite;
							if (zone != null){
								
								vehicles[i].setTargetLane(zone.lane);
		
							}
						}
					}
				}
			}
		}

		
	}
	
/////////////////////////////////////////////////////////////////////////////
// 
// 	 Destroy
// 
/////////////////////////////////////////////////////////////////////////////

// free memory
	
	public final void reset(){
				
		// update uses vehicles and random, both cleared here, so this manager must not be updated
		// after reset.
		vehicles = null;
		target = null;
		zone = null;
		
		random = null;
		
		if (mines != null){
			for (int i=0; i<mines.length; i++){
				mines[i] = null;
			}		
		}
		
		mines = null;

		// Every mine was built with this model and action table, so they are disposed only after
		// all mine references are dropped.
		if (mineModel != null) mineModel.dispose();
		if (mineActions != null) mineActions.dispose();
		
		mineModel = null;
		mineActions = null;
		
	}
		
}
