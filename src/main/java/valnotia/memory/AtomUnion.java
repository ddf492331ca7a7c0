/*
 * Concrete script value: setObject makes it type 9 even for null, setVoid clears both fields, and
 * a new empty union starts void, type 0.
 */
package valnotia.memory;

public class AtomUnion extends UnionAccess
{
  private int nType;
  private Object aObj;

  public AtomUnion()
  {
  }

  public AtomUnion( Object aObj )
  {
    setObject( aObj );
  }

  public int getType()
  {
    return nType;
  }

  public Object getObject()
  {
    return aObj;
  }

  public void setObject( Object aObj )
  {
    nType = 9;
    this.aObj = aObj;
  }

  public void setVoid()
  {
    nType = 0;
    aObj = null;
  }
}
