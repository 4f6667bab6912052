import javax.microedition.lcdui.Image;

public final class SplashScreen2 extends Screen
{

    private Image splashImage;
    private Image evalImage;
    private Image logoImage;

    public int loadImages()
    {
        splashImage = ResourceLoader.loadImage("/HeliStrike/contentHeliStrike/interface/splash.png");
        try
        {
            evalImage = Image.createImage("/HeliStrike/contentHeliStrike/interface/HS_Evaluation.png");
            logoImage = Image.createImage("/HeliStrike/contentHeliStrike/interface/fishlabs.png");
        } catch (Exception e)
        {
        }
        return 0;
    }

    public void keyPressed(int i)
    {
    }

    public void unloadImages()
    {
        splashImage = null;
        evalImage = null;
        logoImage = null;
    }

    public void paint()
    {
        // White is cleared each frame because the centered images need not cover the screen.
        MainCanvas.graphics.setColor(16777215);
        MainCanvas.graphics.fillRect(0, 0, MainCanvas.width, MainCanvas.height);
        // The logo shows for up to 2000 ms, then the evaluation image until 4000 ms, then the
        // splash. finish switches screens after 6000 ms.
        if (elapsed > 4000L)
        {
            MainCanvas.graphics.drawImage(splashImage, 0, 0, 0);
        } else
        if (elapsed > 2000L)
        {
            // Centered by halving: screen width 240 and image width 100 give x = 120 - 50 = 70.
            MainCanvas.graphics.drawImage(evalImage, (MainCanvas.width >> 1) - (evalImage.getWidth() >> 1), (MainCanvas.height >> 1) - (evalImage.getHeight() >> 1), 0);
        } else
        {
            MainCanvas.graphics.drawImage(logoImage, (MainCanvas.width >> 1) - (logoImage.getWidth() >> 1), (MainCanvas.height >> 1) - (logoImage.getHeight() >> 1), 0);
        }
    }

    public void showNotify()
    {
    }

    public void updateTick(long l, long l1)
    {
    }

    public void finish()
    {
        if (elapsed > 6000L)
        {
            MainCanvas.screenSwitcher.show(MainCanvas.screens[1]);
        }
    }
}
