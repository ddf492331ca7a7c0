/*
 * Keeps a script object's named properties in an ordered list and its indexed elements in a second
 * list. getValue and setValue take an IpRef: user data 1 goes to the elements; any other reference
 * is a name, found by identity. For reads, queryProperty is tried next when enabled, then the
 * properties of the object's class. A class property with a null value is served by the class's
 * hooks; otherwise reads copy the class value and writes add a shadowing own property. Values
 * going in or out are copied into new unions.
 */
package valnotia.js.ip;

import java.util.ArrayList;

import valnotia.js.base.Identifier;
import valnotia.js.base.JSException;
import valnotia.memory.AtomUnion;
import valnotia.memory.UnionAccess;

/**
 * A script object: named properties, indexed elements, and a class that holds the properties all
 * its objects share.
 */
public class BaseObj
{
  /**
   * Set by enableQueryProperty; only then does getValue ask queryProperty about names not found
   * locally.
   */
  protected boolean bQueryProperty;
  /**
   * When set, getArrayIndexValue reads through getCppIndexValue instead of the element list, while
   * setValue still writes to the list.
   */
  protected boolean bJSbxArrayObject;

  private RootTaskManager aRootMgr;
  private BaseClass aBaseClass;
  private RTLFunction aCtor;
  private Object aClassData;

  // named properties, in the order they were added
  private ArrayList<Property> aPropArray = new ArrayList<Property>();
  // indexed elements; an index with nothing stored holds null
  private ArrayList<AtomUnion> aElemArray = new ArrayList<AtomUnion>();

  private static class Property
  {
    Identifier aIdent;
    // null: read and written through the owner's class
    AtomUnion aValue;
    int nAttributes;
    int nType;
  }

  public BaseObj( RootTaskManager aRootMgr )
  {
    this.aRootMgr = aRootMgr;
    // While the manager is building its own base class, this gives null, so that class has no
    // class; getClassProperty's null check covers it.
    aBaseClass = aRootMgr.getBaseClass();
  }

  public RootTaskManager getRootMgr()
  {
    return aRootMgr;
  }

  protected void enableQueryProperty()
  {
    bQueryProperty = true;
  }

  public void setClass( BaseClass aBaseClass )
  {
    this.aBaseClass = aBaseClass;
  }

  public BaseClass getBaseClass()
  {
    return aBaseClass;
  }

  protected void setCtor( RTLFunction aCtor )
  {
    this.aCtor = aCtor;
  }

  public void setClassData( Object aClassData )
  {
    this.aClassData = aClassData;
  }

  public Object getClassData()
  {
    return aClassData;
  }

  /**
   * Adds the named property, or replaces the one of that name, and returns its index.
   */
  protected int newRTLObjectProperty( Identifier aIdent, AtomUnion aValue, int nAttributes,
        int nType )
  {
    int i = findProperty( aIdent );
    Property aProp = new Property();
    aProp.aIdent = aIdent;
    aProp.aValue = aValue;
    aProp.nAttributes = nAttributes;
    aProp.nType = nType;
    // A replaced property keeps its index, so indexes handed out earlier still point at it.
    if( i >= 0 )
      aPropArray.set( i, aProp );
    else
    {
      i = aPropArray.size();
      aPropArray.add( aProp );
    }
    return i;
  }

  protected int newRTLFunctionProperty( Identifier aIdent, RTLFunction aFunc )
  {
    // Attributes 0 and type 9, the same that setValue gives a new named property.
    return newRTLObjectProperty( aIdent, new AtomUnion( aFunc ), 0, 9 );
  }

  protected int getIdentArrayCount()
  {
    return aPropArray.size();
  }

  private int findProperty( Identifier aIdent )
  {
    for( int i = 0 ; i < aPropArray.size() ; i++ )
    {
      // Identifiers are interned by IdentifierPool, so == finds the one entry for each name.
      if( aPropArray.get( i ).aIdent == aIdent )
        return i;
    }
    return -1;
  }

  private Property getClassProperty( Identifier aIdent )
  {
    BaseObj aClass = aBaseClass;
    // Looks only one level up, into the class's own property list.
    int i = aClass == null ? -1 : aClass.findProperty( aIdent );
    return i < 0 ? null : aClass.aPropArray.get( i );
  }

  private static void copy( UnionAccess rSrc, UnionAccess aDest )
  {
    // A null source or a void one (type 0) gives void; anything else is stored as type 9, a null
    // object included.
    if( rSrc == null || rSrc.getType() == 0 )
      aDest.setVoid();
    else
      aDest.setObject( rSrc.getObject() );
  }

  /**
   * Stores a copy, so callers may reuse the union.
   */
  public void newProperty( int nIndex, UnionAccess aValue )
  {
    // Pads with nulls up to nIndex: storing at 2 into an empty list adds nulls at 0 and 1, which
    // copy later reads as void.
    while( aElemArray.size() <= nIndex )
      aElemArray.add( null );
    AtomUnion aElem = new AtomUnion();
    copy( aValue, aElem );
    aElemArray.set( nIndex, aElem );
  }

  public int getPosIndexSize()
  {
    return aElemArray.size();
  }

  public void getArrayIndexValue( int nIndex, UnionAccess aDest )
  {
    // Starts from void, so an index out of range, or a getCppIndexValue that writes nothing, reads
    // as void.
    aDest.setVoid();
    if( bJSbxArrayObject )
      getCppIndexValue( nIndex, aDest );
    else if( nIndex >= 0 && nIndex < aElemArray.size() )
      copy( aElemArray.get( nIndex ), aDest );
  }

  protected void getCppIndexValue( int nIndex, UnionAccess aDest )
  {
  }

  protected int queryProperty( Identifier aName )
  {
    return -1;
  }

  public void getValue( IpRef aRef, UnionAccess aDest )
      throws JSException
  {
    if( aRef.iRefUserData == 1 )
    {
      getArrayIndexValue( aRef.iRefIndex, aDest );
      return;
    }
    int i = findProperty( aRef.aRefIdent );
    // queryProperty runs only for names the object lacks; the base version gives -1, which sends
    // the lookup on to the class.
    if( i < 0 && bQueryProperty )
      i = queryProperty( aRef.aRefIdent );
    if( i >= 0 )
    {
      copy( aPropArray.get( i ).aValue, aDest );
      return;
    }
    Property aClassProp = getClassProperty( aRef.aRefIdent );
    if( aClassProp == null )
      aDest.setVoid();
    else if( aClassProp.aValue == null )
      aBaseClass.getValue( this, aRef.aRefIdent, aDest );
    else
      copy( aClassProp.aValue, aDest );
  }

  public void setValue( IpRef aRef, UnionAccess aValue )
      throws JSException
  {
    if( aRef.iRefUserData == 1 )
    {
      newProperty( aRef.iRefIndex, aValue );
      return;
    }
    // Both an existing property and a new one hold this copy; the class hook instead gets the
    // caller's own union.
    AtomUnion aCopy = new AtomUnion();
    copy( aValue, aCopy );
    int i = findProperty( aRef.aRefIdent );
    if( i >= 0 )
    {
      aPropArray.get( i ).aValue = aCopy;
      return;
    }
    Property aClassProp = getClassProperty( aRef.aRefIdent );
    // A class property that has a real value is never changed here; writing its name adds an own
    // property that shadows it for this object only.
    if( aClassProp != null && aClassProp.aValue == null )
      aBaseClass.setValue( this, aRef.aRefIdent, aValue );
    else
      newRTLObjectProperty( aRef.aRefIdent, aCopy, 0, 9 );
  }

  public String toString()
  {
    return String.valueOf( aBaseClass );
  }
}
