/**
 * Holds an integer index, 0 unless given to the constructor, and a position whose axes the setters
 * write in place; getPosition returns that same stored object, so changes made through it are seen
 * by this Locator.
 */
public final class Locator
{
  protected Vector3D2 position;
  protected int index;
  
  public Locator()
  {
    this.index = 0;
    this.position = new Vector3D2();
  }
  
  public Locator(int locatorIndex)
  {
    this.index = locatorIndex;
    this.position = new Vector3D2();
  }
  
  public final void setX(int x)
  {
    this.position.x = x;
  }
  
  public final void setY(int y)
  {
    this.position.y = y;
  }
  
  public final void setZ(int z)
  {
    this.position.z = z;
  }
  
  public final Vector3D2 getPosition()
  {
    return this.position;
  }
  
  public final int getIndex()
  {
    return this.index;
  }
}
