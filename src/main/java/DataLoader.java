import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public final class DataLoader
{
    private DataLoader()
    {
    }

    private static void load(String url) throws Exception
    {
        Class _cls = classRef == null ? (classRef = DataLoader.classForName("java.lang.Class")) : classRef;
        stream = _cls.getResourceAsStream(url);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int count;
        while ((count = stream.read(buf, 0, buf.length)) != -1)
        {
            out.write(buf, 0, count);
        }
        data = out.toByteArray();
        stream.close();
    }

    private static void resetToken()
    {
        token = new StringBuffer(30);
    }

    public static final Card[] loadItems()
    {
        Card[] weapons;
        int counter = 0;
        int i;
        try
        {
            DataLoader.load("/GOF/data/txt/items.txt");
            DataLoader.resetToken();
            char currentChar = '\u0000';
            counter = 0;
            i = 0;
            while (i < data.length)
            {
                // stored bytes are shifted up by one
                currentChar = (char)(data[i] - 1);
                switch (currentChar)
                {
                    case ';': {
                        ++counter;
                        break;
                    }
                }
                ++i;
            }
            weapons = new Card[counter];
            counter = 0;
            int tokenIndex = 0;
            int[] tokens = new int[11];
            i = 0;
            while (i < data.length)
            {
                currentChar = (char)(data[i] - 1);
                switch (currentChar)
                {
                    case '\t': 
                    case '\n': 
                    case '\r': {
                        break;
                    }
                    default: {
                        if (currentChar == ',')
                        {
                            tokens[tokenIndex++] = Integer.parseInt(token.toString());
                            DataLoader.resetToken();
                            break;
                        }
                        if (currentChar == ';')
                        {
                            tokens[tokenIndex++] = Integer.parseInt(token.toString());
                            weapons[counter++] = new Card(tokens[0], tokens[1], tokens[2], tokens[3], tokens[4], tokens[5], tokens[6], tokens[7], tokens[8], tokens[9], tokens[10]);
                            DataLoader.resetToken();
                            tokenIndex = 0;
                            break;
                        }
                        token.append(currentChar);
                    }
                }
                ++i;
            }
            return weapons;
        }
        catch (Exception e)
        {
            System.out.println("Error loading equipment!");
            return null;
        }
        finally
        {
            if (token != null)
            {
                token = null;
            }
            data = null;
        }
    }

    public static final PlayerStats[] loadShips()
    {
        PlayerStats[] ships;
        int counter = 0;
        int i;
        try
        {
            DataLoader.load("/GOF/data/txt/ships.txt");
            DataLoader.resetToken();
            char currentChar = '\u0000';
            counter = 0;
            i = 0;
            while (i < data.length)
            {
                currentChar = (char)(data[i] - 1);
                switch (currentChar)
                {
                    case ';': {
                        ++counter;
                        break;
                    }
                }
                ++i;
            }
            ships = new PlayerStats[counter];
            counter = 0;
            int tokenIndex = 0;
            int[] tokens = new int[12];
            i = 0;
            while (i < data.length)
            {
                currentChar = (char)(data[i] - 1);
                switch (currentChar)
                {
                    case '\t': 
                    case '\n': 
                    case '\r': {
                        break;
                    }
                    default: {
                        if (currentChar == ',')
                        {
                            tokens[tokenIndex++] = Integer.parseInt(token.toString());
                            DataLoader.resetToken();
                            break;
                        }
                        if (currentChar == ';')
                        {
                            tokens[tokenIndex++] = Integer.parseInt(token.toString());
                            int[] stats = new int[]{tokens[7], tokens[8], tokens[9], tokens[10], tokens[11]};
                            ships[counter++] = new PlayerStats(tokens[0], tokens[1], tokens[2], tokens[3], tokens[4], tokens[5], tokens[6], stats);
                            DataLoader.resetToken();
                            tokenIndex = 0;
                            break;
                        }
                        token.append(currentChar);
                    }
                }
                ++i;
            }
            return ships;
        }
        catch (Exception e)
        {
            System.out.println("Error loading ships!");
            return null;
        }
        finally
        {
            if (token != null)
            {
                token = null;
            }
            data = null;
        }
    }

    public static final Class classForName(String _clsName)
    {
        try
        {
            return Class.forName(_clsName);
        }
        catch (ClassNotFoundException e)
        {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    private static InputStream stream;
    private static byte[] data;
    private static StringBuffer token;
    public static Class classRef;
}
