package valnotia.memory;

/**
 * One value of the script: type 0 is void, type 9 an object. Script strings, numbers and booleans
 * are held as their Java objects, type 9.
 */
public abstract class UnionAccess
{
  /**
   * BaseObj and CallJava test only for 0 (void) and treat any other type as an object.
   */
  public abstract int getType();

  public abstract Object getObject();

  /** Type 9; null is allowed. */
  public abstract void setObject( Object aObj );

  /** Type 0. */
  public abstract void setVoid();
}
