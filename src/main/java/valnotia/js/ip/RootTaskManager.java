package valnotia.js.ip;

/**
 * Holds the classes that every script object starts from.
 */
public class RootTaskManager
{
  private BaseClass aBaseClass;
  private BaseClass aArrayClass;
  private RTLFunction aArrayCtor;

  public RootTaskManager()
  {
    // While the base class is made, getBaseClass() still gives null: it has no class.
    aBaseClass = new BaseClass( this, "[object Object]" );
    // Made after the base class, so the array class gets the base class as its class.
    aArrayClass = new BaseClass( this, "[object Array]" );
    // The array class is itself the RTLCall that serves its constructor.
    aArrayCtor = new RTLFunction( this, 0, aArrayClass );
    aArrayCtor.prepareAsCtor( aArrayClass );
  }

  public BaseClass getBaseClass()
  {
    return aBaseClass;
  }

  public BaseClass getArrayClass()
  {
    return aArrayClass;
  }

  public RTLFunction getArrayCtor()
  {
    return aArrayCtor;
  }
}
