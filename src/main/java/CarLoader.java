/*
 * Builds a car from a per-race text resource. loadSetup reads it character by character into
 * key/value strings, then loads the body and wheel figures, their textures, four wheels, an
 * optional action table, an animated node and a vehicle controller. setOrigin and update forward
 * to that controller, so they need a loadSetup that got as far as building it. release disposes
 * the textures and figures and drops the animator and wheels.
 */
import com.mascotcapsule.micro3d.v3.ActionTable;
import com.mascotcapsule.micro3d.v3.Figure;
import com.mascotcapsule.micro3d.v3.Texture;

import java.io.InputStream;

public final class CarLoader {
	
    public	 VehicleController 				physics;
	public 	 AnimatedFigureNode 				animator;	
    public 	 Wheel[] 				wheels;

	private	 Figure 					bodyFigure;     
    private  Figure 					rearWheelsFigure;    
    private	 Figure						frontWheelsFigure;
    	
	private	 Texture[]                  textures;

    /**
     * Parser state for loadSetup: 0 while a key is read into buf, otherwise the value being
     * collected (1 mesh, 2 to 4 textures and env map, 5 bounding box, 7 animation, 8 to 11 wheel
     * meshes and configs); no state is 6.
     */
    private  short 						num_attribs = 0;
    private  ActionTable                actions;

    public CarLoader() { }
   
    public final void loadSetup(int race_id, CarEventListener listener) {
        
    	// Reset so state left over from an earlier call cannot route the first characters into a
    	// value.
    	num_attribs = 0;
    
        InputStream  metadata = null;
        try {						                       
        	// The path is absolute; getResourceAsStream gives null when nothing matches, so
        	// available() then throws and the catch below reports it.
        	metadata = Class.class.getResourceAsStream ("/BurningTires/content/car/car_" + race_id + "_setup.txt");

            String DATA_MESH = "";
            String DATA_WHEEL = "";
            String DATA_WHEEL1 = "";
            String DATA_TEXTURE0 = "";
            String DATA_TEXTURE1 = "";
            String DATA_ENVMAP = "";
            String DATA_BBOX = "";
            String DATA_WPARAM = "";
            String DATA_WPARAM1 = "";
            String DATA_ANIM = "";
           
            float BBOX[] = new float[3];
            int BBOX_N = 0;
            int WPARAM[] = new int[4];
            int WPARAM_N = 0;
            int WPARAM1[] = new int[4];
            int WPARAM1_N = 0;
                  
            String buf = "";
            // Each byte becomes one char, so only single-byte text reads as written.
            while(metadata.available() > 0) {
                char c;
                // A \n or \r ends the line and resets buf and state, so each key must start its
                // own line, and a line matching no key is skipped.
                if((c = (char)metadata.read()) != '\n' && c != '\r') {
                    switch(num_attribs) {
                        case 0: {
                            buf += c;
                            // Keys are compared after every added character; 'WHEEL1=' never
                            // matches 'WHEEL=' since buf already holds 'WHEEL1' where '=' would be
                            // needed.
                            if(buf.equals("MESH=")) num_attribs = 1;
                            if(buf.equals("TEXTURE0=")) num_attribs = 2;
                            if(buf.equals("TEXTURE1=")) num_attribs = 3;
                            if(buf.equals("BBOX=")) num_attribs = 5;
                            if(buf.equals("ENVMAP=")) num_attribs = 4;
                            
                            if(buf.equals("ANIM=")) num_attribs = 7;
                            if(buf.equals("WHEEL=")) num_attribs = 8;
                            if(buf.equals("WHEEL1=")) num_attribs = 10;
                            if(buf.equals("WHEEL_CFG=")) num_attribs = 9;
                            if(buf.equals("WHEEL_CFG1=")) num_attribs = 11;
                            
                            break;
                        }
                        
                        case 1: { DATA_MESH += c;                       break; }
                        case 2: { DATA_TEXTURE0 += c;                   break; }
                        case 3: { DATA_TEXTURE1 += c;                   break; }
                        case 4: { DATA_ENVMAP += c;                     break; }
                        
                        case 5: {
                            // Each ',' or ';' parses the text gathered since the last separator,
                            // so 'BBOX=1.5,2,3;' stores 1.5, 2 and 3; a final value without a
                            // trailing separator is never parsed, and once three are stored
                            // further separators are just appended.
                            if(c == ',' || c == ';')
                               if(BBOX_N < 3) { BBOX[BBOX_N++] = Float.parseFloat(DATA_BBOX); DATA_BBOX = ""; break; }
                            DATA_BBOX += c; break;
                        }
                        
                        case 7: { DATA_ANIM += c;                       break; }
                        case 8: { DATA_WHEEL += c;                      break; }
                        case 9: {
                            if(c == ',' || c == ';')
                               if(WPARAM_N < 4) { WPARAM[WPARAM_N++] = Integer.parseInt(DATA_WPARAM); DATA_WPARAM = ""; break; }
                            DATA_WPARAM += c; break;
                        }
                        
                       
                        case 10: { DATA_WHEEL1 += c; break; }
                        case 11: {
                            if(c == ',' || c == ';')
                               if(WPARAM1_N < 4) { WPARAM1[WPARAM1_N++] = Integer.parseInt(DATA_WPARAM1); DATA_WPARAM1 = ""; break; }
                            DATA_WPARAM1 += c; break;
                        }
                    }
                } else { buf = ""; num_attribs = 0; }
            }

            bodyFigure      	= new Figure(ImageLoader.loadBytes(DATA_MESH));
            rearWheelsFigure    = new Figure(ImageLoader.loadBytes(DATA_WHEEL));
            frontWheelsFigure   = new Figure(ImageLoader.loadBytes(DATA_WHEEL1));
            
            // retrieves multiple textures
            if(DATA_TEXTURE1.length() != 0 && DATA_ENVMAP.length() != 0) {
                // All three figures share one array whose length follows which optional paths were
                // found; with TEXTURE1 and ENVMAP both present it holds three entries, env map
                // last. The flag is true for TEXTURE0 and TEXTURE1 and false for ENVMAP.
                textures = new Texture[3];
               
                textures[0] = new Texture(ImageLoader.loadBytes(DATA_TEXTURE0), true);
                textures[1] = new Texture(ImageLoader.loadBytes(DATA_TEXTURE1), true);
                textures[2] = new Texture(ImageLoader.loadBytes(DATA_ENVMAP), false);
            
                this.bodyFigure.setTexture(textures);
                this.rearWheelsFigure.setTexture(textures);
                this.frontWheelsFigure.setTexture(textures);
            } else if(DATA_TEXTURE1.length() != 0) {
                textures = new Texture[2];

                textures[0] = new Texture(ImageLoader.loadBytes(DATA_TEXTURE0), true);
                textures[1] = new Texture(ImageLoader.loadBytes(DATA_TEXTURE1), true);
               
                this.bodyFigure.setTexture(textures);
                this.rearWheelsFigure.setTexture(textures);
                this.frontWheelsFigure.setTexture(textures);
            } else if(DATA_ENVMAP.length() != 0) {
                textures = new Texture[2];
               
                textures[0] = new Texture(ImageLoader.loadBytes(DATA_TEXTURE0), true);
                textures[1] = new Texture(ImageLoader.loadBytes(DATA_ENVMAP), false);
               
                this.bodyFigure.setTexture(textures);
                this.rearWheelsFigure.setTexture(textures);
                this.frontWheelsFigure.setTexture(textures);
            } else {
                // With neither optional path the single texture is set directly, not as an array.
                textures = new Texture[1];
                textures[0] = new Texture(ImageLoader.loadBytes(DATA_TEXTURE0), true);
                this.bodyFigure.setTexture(textures[0]);
                this.rearWheelsFigure.setTexture(textures[0]);
                this.frontWheelsFigure.setTexture(textures[0]);
            }

            // links wheels
            wheels      = new Wheel[4];
            // The rear pair shares the WHEEL mesh and takes WHEEL_CFG values 0 and 1 one each,
            // with 2 and 3 common to both; the front pair does the same with WHEEL1 and
            // WHEEL_CFG1. Config entries never read stay 0.
            wheels[0]   = new Wheel(rearWheelsFigure, WPARAM[0], WPARAM[2], WPARAM[3], 500);
            wheels[1]   = new Wheel(rearWheelsFigure, WPARAM[1], WPARAM[2], WPARAM[3], 500);
           
            wheels[2]   = new Wheel(frontWheelsFigure, WPARAM1[0], WPARAM1[2], WPARAM1[3], 500);
            wheels[3]   = new Wheel(frontWheelsFigure, WPARAM1[1], WPARAM1[2], WPARAM1[3], 500);
           
            	// An empty ANIM path gives a null action table, which is passed to the animator as
            	// is.
            	this.actions = (!DATA_ANIM.equals("") ? new ActionTable(ImageLoader.loadBytes(DATA_ANIM)) : null);
            
            this.animator = new AnimatedFigureNode(bodyFigure, this.actions, 1000);            
            // Without a BBOX line all three size values stay 0.
            this.physics  = new VehicleController(BBOX[0],BBOX[1],BBOX[2], 0.0F,0.0F,0.0F, this.animator, this.wheels);
            
            if(listener != null) { 
            	this.physics.setListener(listener); 
            }
        } catch(Exception e) {
            // This names GameState.playerCarId, not race_id, so the printed file may differ from the one
            // read. After a failure the fields set before it stay set.
            System.out.println("ERROR | building car from \"car_" + GameState.playerCarId + "_setup.txt\"");
        } finally {
            if(metadata != null) { try { metadata.close(); } catch(Exception ignored) { } }
        }
    }

    /**
     * Passes 0 as the last argument; physics must already exist or this throws
     * NullPointerException.
     */
    public final void setOrigin(int x, int y, int z) { this.physics.placeRotatedY(x, y, z, 0); }
	
    //
    // clean up
    //
	public final void release() {
		
		// Each texture is disposed before its slot is cleared; the null checks let a repeat call,
		// or one after a failed load, skip what was never built.
		if(textures != null) {
			for(int i = 0 ; i < textures.length ; i++) {
				textures[i].dispose();
				textures[i] = null;
			}
		}
		textures = null;

		if(bodyFigure != null) {
			bodyFigure.dispose();
		}
		bodyFigure = null;
		
		if(rearWheelsFigure != null) {
			rearWheelsFigure.dispose();
		}
		rearWheelsFigure = null;
		
		if(frontWheelsFigure != null) {
			frontWheelsFigure.dispose();
		}
		frontWheelsFigure = null;	
		
		animator = null;
		wheels = null;
	}

   
    //
    // step through physics modeling
    //
    public final void update() { this.physics.reset(); }
	
}
