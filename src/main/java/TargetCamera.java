/*
 * Places a camera at an offset from a target node and aims it at an anchor point carried by the
 * target's transform, with an optional quarter turn for rotated displays. Both constructors copy
 * anchor and offset into the camera's own vectors, so later changes to the caller's vectors have
 * no effect until setAnchor or setOffset is called. updateCamera does nothing while target is
 * null, which is the state the two-argument constructor leaves.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.Vector3D;

public final class TargetCamera extends CameraBase {

    public SceneNode2 target;
    
    private Vector3D position;
    
    private Vector3D focus;
    
    private Vector3D anchor;
    
    private Vector3D offset;
    
    private static AffineTrans trans;
    
    private Vector3D upVector;
    
    private static AffineTrans rotTrans = new AffineTrans();
    
    public TargetCamera(int w, int h,
    									   SceneNode2 target,
                                           Vector3D anchor,
                                           Vector3D offset) {

    	super(10, 32767, 1024, w, h);
    	
    	this.target = target;

        position = new Vector3D(0, 0, 0);
        
        this.focus = new Vector3D(0, 0, 4096);
        
        this.upVector = new Vector3D(0, 4096, 0);

        this.anchor = new Vector3D();
        this.anchor.set(anchor);

        this.offset = new Vector3D();
        this.offset.set(offset);

        if(trans == null)
           trans = new AffineTrans();
        
    } 
    
    public TargetCamera(int w,
                         int h) {

             this(w, h, null, new Vector3D(0, 0, 0), new Vector3D(0, 0, 0));
    }


    public final Vector3D project(Vector3D out) {
         out.set(position.x, position.y, position.z);
         return out;
    }

    public final void setAnchor(Vector3D anchor) {
        this.anchor.set(anchor);
    }

    public final void setOffset(Vector3D offset) {
        this.offset.set(offset);
    }

    public final void updateCamera(long elapsedTime) {

         if(this.target != null) {

                trans = this.target.copyTransformTo(trans);

                position = target.getPosition(position);
                // The offset is subtracted on x and z but added on y: a target at (100, 0, 200)
                // with offset (10, 50, 20) puts the camera at (90, 50, 180).
                position.x -= offset.x;
                position.y += offset.y;
                position.z -= offset.z;

                focus = 
                PointTransform.transformPoint(trans, anchor, focus);

                // lookAt expects a direction, so the focus point is made relative to the camera
                // position.
                focus.x -= position.x;
                focus.y -= position.y;
                focus.z -= position.z;

                super.viewTransform.lookAt(position, focus, upVector);
                
                switch(GameState.displayMode)
                {
        			case 1:
        				
        				rotTrans.setIdentity();
        			    rotTrans.rotationZ(1024);
        				// The Z rotation multiplied in front of the view transform turns the
        				// rendered view; mode 2 uses the opposite angle and other modes leave the
        				// view unchanged.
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
