/*
 * Shows three timed splash images, then switches screens. paint clears to white and, by the
 * inherited time, centers the logo image up to 2000, the evaluation image up to 4000 and
 * afterwards draws the splash image at the top-left; updateCamera moves to screens[1] once time
 * passes 6000.
 */
import javax.microedition.lcdui.Image;

public final class SplashScreen2 extends MenuHost
{

    private Image splashImage;
    private Image evalImage;
    private Image logoImage;

    public int initialize()
    {
        splashImage = ImageScaler.loadImage("/HeliStrike/contentHeliStrike/interface/splash.png");
        // A failure loading either centered image is caught and ignored.
        try
        {
            evalImage = Image.createImage("/HeliStrike/contentHeliStrike/interface/HS_Evaluation.png");
            logoImage = Image.createImage("/HeliStrike/contentHeliStrike/interface/fishlabs.png");
        } catch (Exception e)
        {
        }
        return 0;
    }

    public void handleKey(int i)
    {
    }

    public void unload()
    {
        splashImage = null;
        evalImage = null;
        logoImage = null;
    }

    public void paint()
    {
        Display2.graphics.setColor(16777215);
        Display2.graphics.fillRect(0, 0, Display2.width, Display2.height);
        if (time > 4000L)
        {
            Display2.graphics.drawImage(splashImage, 0, 0, 0);
        } else
        if (time > 2000L)
        {
            // Centering halves both sizes with shifts: a 240-wide screen and 100-wide image give x
            // = 120 - 50 = 70.
            Display2.graphics.drawImage(evalImage, (Display2.width >> 1) - (evalImage.getWidth() >> 1), (Display2.height >> 1) - (evalImage.getHeight() >> 1), 0);
        } else
        {
            Display2.graphics.drawImage(logoImage, (Display2.width >> 1) - (logoImage.getWidth() >> 1), (Display2.height >> 1) - (logoImage.getHeight() >> 1), 0);
        }
    }

    public void renderScene()
    {
    }

    public void handleState(long l, long l1)
    {
    }

    public void updateCamera()
    {
        if (time > 6000L)
        {
            Display2.screenManager.setScreen(Display2.screens[1]);
        }
    }
}
