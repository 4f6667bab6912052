/*
 * Draws rank number images and racer names over hovercraft that are a short way ahead of the
 * player. drawAll and drawOne choose which craft to label by comparing getSteerFactor values, then
 * call project. project writes the label position and the onScreen flag into fields that the draw
 * code reads right after the call. To do so, it moves the craft into camera space with the scene's
 * view transform in 12-bit fixed point and applies a perspective divide. It then pulls points past
 * an edge back along the line to the screen centre. The images array and the FigureLayout are
 * static, so all instances share them, and each constructor reloads the images.
 */
import com.mascotcapsule.micro3d.v3.AffineTrans;
import com.mascotcapsule.micro3d.v3.FigureLayout;
import com.mascotcapsule.micro3d.v3.Vector3D;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A set of little 2d images that hover above racers indicating what number they are in the current standings.
 */
public final class PlanetLabels
{
    /**
     * Indexed by gridSlot - 1, so grid slots are expected to run from 1 to 6.
     */
    private static Image[] images;
    private AffineTrans transform = new AffineTrans();
    private Vector3D viewPosition = new Vector3D();
    /**
     * Maps a standing (gridSlot - 1) to the index in the hovercraft array of the craft that holds
     * it.
     */
    private int[] order;
    /**
     * Written by project and read by the draw methods right after each call.
     */
    private int screenX;
    private int screenY;
    private int centerX;
    private int centerY;
    private boolean onScreen;
    private static FigureLayout layout;

    public PlanetLabels()
    {
	new Vector3D();
	new Vector3D();
	// Screen centre, which is also the origin of the perspective projection.
	centerX = SaveGame.screenWidth >> 1;
	centerY = SaveGame.screenHeight >> 1;
	if (layout == null)
	{
	    layout = new FigureLayout();
	    layout.setParallelSize(SaveGame.screenWidth, SaveGame.screenHeight);
	}
	// Files num_1 to num_6 fill indexes 0 to 5.
	images = new Image[6];
	for (int i = 0; i < images.length; i++)
	{
	    images[i] = ImageLoader2.loadScrambledImage(
		    "/Planet_Riders_3D/content/interface/numbers/num_" + (i + 1) + ".png");
	}
	order = new int[images.length];
    }

    public final void dispose()
    {
	transform = null;
	viewPosition = null;
	if (images != null)
	{
	    for (int i = 0; i < images.length; i++)
	    {
		images[i] = null;
	    }
	    images = null;
	}
	order = null;
    }

    private void project(Scene scene, Hovercraft hovercraft)
    {
	//now transform these positions with the view transform of the camera:

	transform.set(scene.viewTransform);
	viewPosition = hovercraft.copyPositionTo(viewPosition);

	// Transforms in place; this works because transformPoint reads every input coordinate before
	// writing any output.
	viewPosition = transformPoint(transform, viewPosition, viewPosition);

	// With float math, a point whose x equals z times the focal length lands near the right edge,
	// at centerX + centerX.
	screenX = centerX + (int) (centerX / scene.getFocalLength() * viewPosition.x / viewPosition.z);
	// The vertical scale divides the focal length by the width/height aspect ratio.
	screenY = centerY + (int)(centerY / (scene.getFocalLength() / ((float)SaveGame.screenWidth / (float)SaveGame.screenHeight)) * viewPosition.y / viewPosition.z);
	// construct a line between the unrestrained x and y variances and bind the screen display position
	// to the nearest point on this line. When we're off the screen right or left, we want to bind to just
	// the artificial screen size (getWidth), when off the screen top or bottom, vice versa.
	float slope1;
	// Slopes of the line from the centre to the projected point, as dy/dx and dx/dy, taken before
	// clamping so the clamped points stay on that line.
	float slope2;
	if (screenX > SaveGame.screenWidth)
	    slope1 = (float)(centerY - screenY) / (float)(screenX - centerX);
	else
	    slope1 = (float)(centerY - screenY) / (float)(centerX - screenX);
	if (screenY > SaveGame.screenHeight)
	    slope2 = (float)(centerX - screenX) / (float)(screenY - centerY);
	else
	    slope2 = (float)(centerX - screenX) / (float)(centerY - screenY);
	// A point behind the camera projects mirrored, so it is pushed past the opposite edge. That
	// marks it off screen and routes it through the clamping below.
	if (viewPosition.z < 0)
	{
	    if (screenX < centerX)
		screenX = SaveGame.screenWidth + 1;
	    else
		screenX = -1;
	    if (screenY < centerY)
		screenY = SaveGame.screenHeight + 1;
	    else
		screenY = -1;
	}
	// The double negation leaves onScreen true exactly when the point lies within 0..width and
	// 0..height, edges included.
	onScreen = !(!(screenX <= SaveGame.screenWidth && screenX >= 0 && screenY <= SaveGame.screenHeight && screenY >= 0));
	// Clamp to the right or left edge and move y along the centre line by slope1.
	if (screenX > SaveGame.screenWidth)
	{
	    screenX = SaveGame.screenWidth - 1;
	    screenY = centerY - (int)(slope1 * (screenX - centerX));
	}
	else if (screenX < 0)
	{
	    screenX = 0;
	    screenY = centerY + (int)(slope1 * (screenX - centerX));
	}
	// Clamp to the bottom or top next; this can move x again, so a corner point ends on the edge
	// that the line crosses.
	if (screenY > SaveGame.screenHeight)
	{
	    screenY = SaveGame.screenHeight - 1;
	    screenX = centerX - (int)(slope2 * (screenY - centerY));
	}
	else if (screenY < 0)
	{
	    screenY = 0;
	    screenX = centerX + (int)(slope2 * (screenY - centerY));
	}
    }

    public final void drawAll(Hovercraft[] hovercrafts, Scene scene)

    {
	if (hovercrafts != null)
	{
	    // Needs at least six hovercraft with distinct gridSlot values from 1 to 6, or the array
	    // indexing fails.
	    for (int i = 0; i < order.length; i++)
	    {
		order[hovercrafts[i].gridSlot - 1] = i;
	    }

	    // Starts two standings ahead of hovercrafts[0], the reference craft. For example, a
	    // reference in slot 4 gives startDraw 1, so slots 2 and 3 are checked. A negative start
	    // skips its first turns.
	    int startDraw = (hovercrafts[0].gridSlot - 1) - 2;
	    float relativePosition = 0.0f;
	    int maxPlanetsDisplayed = 2;

	    for (int i = 0; i < maxPlanetsDisplayed; i++)
	    {
		// relativePosition is assigned inside the condition. The steer-factor gap times the
		// stage's total length must be under 2500 and not negative.
		if (startDraw >= 0 && (relativePosition = hovercrafts[order[startDraw]].getSteerFactor()
			- hovercrafts[0].getSteerFactor()) * StageLoader.profile.getTotalLength() < 2500.0f
			&& relativePosition >= 0.0f)
		{
		    this.project(scene, hovercrafts[order[startDraw]]);
		    if (onScreen)
		    {
			// The image is centred 20 pixels above the projected point, and the name starts 3
			// pixels right of the image's midpoint offset.
			SaveGame.graphics.drawImage(images[hovercrafts[order[startDraw]].gridSlot - 1],
				screenX, screenY - 20, Graphics.HCENTER | Graphics.TOP);
			TextManager.drawText(hovercrafts[order[startDraw]].displayName,
				screenX + (images[hovercrafts[order[startDraw]].gridSlot - 1].getWidth() >> 1) + 3, screenY - 20);
		    }
		}
		startDraw++;
	    }
	}
    }

    public final void drawOne(Hovercraft inputHovercraft, Hovercraft playerSkipVelocity, Scene scene)
    {
	float relativePosition = 0.0f;
	// Here the raw steer-factor gap must lie in [0, 0.02), measured against the second argument.
	if (inputHovercraft != null && (relativePosition = inputHovercraft.getSteerFactor() - playerSkipVelocity.getSteerFactor()) < 0.02f && relativePosition >= 0.0f)
	{
	    this.project(scene, inputHovercraft);
	    if (onScreen)
	    {
		SaveGame.graphics.drawImage(images[inputHovercraft.gridSlot - 1],
			screenX, screenY - 20, Graphics.HCENTER | Graphics.TOP);
		TextManager.drawText(inputHovercraft.displayName,
			screenX + (images[inputHovercraft.gridSlot - 1].getWidth() >> 1) + 3, screenY - 20);
	    }
	}
    }

    private static Vector3D transformPoint(AffineTrans trans, Vector3D point, Vector3D toReturn)
    {
	// Rotation plus translation in 12-bit fixed point, with each product formed in long before
	// being shifted and summed.
	long x_ = ((long) point.x * (long) trans.m00 >> 0x0000000c)
		+ ((long) point.y * (long) trans.m01 >> 0x0000000C)
		+ ((long) point.z * (long) trans.m02 >> 0x0000000c) + (long) trans.m03;
	long y_ = ((long) point.x * (long) trans.m10 >> 0x0000000C)
		+ ((long) point.y * (long) trans.m11 >> 0x0000000C)
		+ ((long) point.z * (long) trans.m12 >> 0x0000000C) + (long) trans.m13;
	long z_ = ((long) point.x * (long) trans.m20 >> 0x0000000C)
		+ ((long) point.y * (long) trans.m21 >> 0x0000000C)
		+ ((long) point.z * (long) trans.m22 >> 0x0000000C) + (long) trans.m23;

	toReturn.x = (int) x_;
	toReturn.y = (int) y_;
	toReturn.z = (int) z_;

	return toReturn;
    }

}
