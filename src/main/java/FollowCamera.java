/*
 * Aims a camera from a fixed position toward a point carried by a target node, and can turn the
 * view for rotated displays. updateCamera reads the target's transform into a static AffineTrans
 * shared by every FollowCamera. It maps the anchor through that transform to a world point and
 * hands lookAt the direction from the camera to it. While target is null nothing is updated, so
 * the previous view transform stays.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Vector3D;

public final class FollowCamera extends CameraBase {

    public SceneNode2 target;

    private Vector3D position;
    
    private Vector3D lookAtPoint;

    private Vector3D anchor;
    
    private static AffineTrans trans;

    private Vector3D upVector;
    
    private static AffineTrans rotTrans = new AffineTrans();

    public FollowCamera(int nearClip, int farClip) {

            super(10, 32767, 1024, nearClip, farClip);

            this.target = target;

            this.position = new Vector3D(0, 0, 0);
            
            this.lookAtPoint = new Vector3D(0, 0, 4096);
            this.upVector = new Vector3D(0, 4096, 0);

            this.anchor = new Vector3D();
            this.anchor.set(anchor);

            if(trans == null)
               trans = new AffineTrans();
    }

    public final void resetUp() {
    	// Flips the up vector to negative y, opposite the constructor's default of positive 4096.
    	this.upVector.set(0, -4096, 0);
    }
    
    public final Vector3D project(Vector3D out) {

             // Copies the stored camera position into out with no projection math; out must be
             // non-null.
             out.set(position.x, position.y, position.z);

             return out;
    }

    public final void setAnchor(Vector3D anchor) {
        this.anchor.set(anchor);
    }

    public final void setPosition(int x, int y, int z) {
    	this.position.x = x;
    	this.position.y = y;
    	this.position.z = z;
    }
    
    public final void updateCamera(long elapsedTime) {

            if(this.target != null) {
           	
                    trans = this.target.copyTransformTo(trans);
                    
                    lookAtPoint = PointTransform.transformPoint(trans, anchor, lookAtPoint);

                    // lookAt takes a direction rather than a point, so the camera position is
                    // subtracted: a point at (0, 0, 5000) seen from (0, 0, 1000) gives direction
                    // (0, 0, 4000).
                    lookAtPoint.x -= position.x;
                    lookAtPoint.y -= position.y;
                    lookAtPoint.z -= position.z;

                    super.viewTransform.lookAt(position, lookAtPoint, upVector);
                    
                    switch(GameState.displayMode)
                    {
            			case 1:
            				
            				rotTrans.setIdentity();
            			    rotTrans.rotationZ(1024);
            				// Multiplying the rotation in front of the view transform turns the
            				// rendered view a quarter turn (1024 of micro3d's 4096 units per full
            				// turn); mode 2 turns the other way and any other mode keeps the plain
            				// view.
            				super.viewTransform.mul(rotTrans, super.viewTransform);
            				return;
            			case 2:
            				
            				rotTrans.setIdentity();
            			    rotTrans.rotationZ(-1024);
            				super.viewTransform.mul(rotTrans, super.viewTransform);
            				break;
                    }
            } 
    }
}
