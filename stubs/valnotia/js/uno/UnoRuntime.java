/*
 * Stand-in for the embedding program's component runtime, which is not here: it serves plain Java
 * objects to script by reflection. Its subclasses of UnoObject, UnoClassObject, UnoSequence and
 * UnoSequence2 take the place of their native methods and, as native code would, find their Java
 * object by the pCppJavaOwner handle in a table that onFinalize empties.
 */
package valnotia.js.uno;

import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import valnotia.js.ip.BaseObj;
import valnotia.js.ip.RootTaskManager;

public class UnoRuntime
{
  private static final AtomicLong aLastHandle = new AtomicLong();
  private static final Map<Long, Object> aHandleMap = new ConcurrentHashMap<Long, Object>();
  private static final Map<Class<?>, JavaIntroAccess> aIntroMap =
    new ConcurrentHashMap<Class<?>, JavaIntroAccess>();

  /**
   * Host: a Class becomes a UnoClassObject, an Object[] a UnoSequence2, another array a
   * UnoSequence, anything else a UnoObject.
   */
  public static BaseObj toScript( Object aObj, RootTaskManager aRootMgr )
  {
    long nHandle = aLastHandle.incrementAndGet();
    aHandleMap.put( nHandle, aObj );
    if( aObj instanceof Class )
      return new JavaClassObject( nHandle, aRootMgr );
    if( aObj.getClass() == Object[].class )
      return new JavaSequence2( nHandle, aRootMgr );
    if( aObj.getClass().isArray() )
      return new JavaSequence( nHandle, aRootMgr );
    return new JavaObject( nHandle, aRootMgr, getIntroAccess( aObj.getClass() ) );
  }

  private static JavaIntroAccess getIntroAccess( Class<?> aClass )
  {
    return aIntroMap.computeIfAbsent( aClass, JavaIntroAccess::new );
  }

  private static long getHandle( BaseObj aScriptObj )
  {
    for( Class<?> aClass = aScriptObj.getClass() ; aClass != null ;
         aClass = aClass.getSuperclass() )
    {
      try
      {
        Field aField = aClass.getDeclaredField( "pCppJavaOwner" );
        aField.setAccessible( true );
        return aField.getLong( aScriptObj );
      }
      catch( NoSuchFieldException e )
      {
        // declared further up
      }
      catch( IllegalAccessException e )
      {
        throw new IllegalStateException( e );
      }
    }
    return 0L;
  }

  private static Object getJavaObject( BaseObj aScriptObj )
  {
    return aHandleMap.get( getHandle( aScriptObj ) );
  }

  private static void release( BaseObj aScriptObj )
  {
    aHandleMap.remove( getHandle( aScriptObj ) );
  }

  private static boolean isPlain( Class<?> aClass )
  {
    return aClass.isPrimitive() || aClass == String.class || aClass == Boolean.class
      || aClass == Character.class || Number.class.isAssignableFrom( aClass );
  }

  /**
   * The type code of a declared Java type: 0 a plain value (Object too, which may hold either),
   * 10 a constructor, 9 an object.
   */
  private static int getTypeCode( Class<?> aClass )
  {
    if( isPlain( aClass ) || aClass == Object.class )
      return 0;
    return aClass == Class.class ? 10 : 9;
  }

  /**
   * A plain value of a type 0 goes as it is; other objects and arrays through toScript.
   */
  private static Object toScriptValue( Object aObj, int nType, RootTaskManager aRootMgr )
  {
    if( aObj == null || ( nType == 0 && isPlain( aObj.getClass() ) ) )
      return aObj;
    return toScript( aObj, aRootMgr );
  }

  /**
   * The elements of a Java array, each through toScriptValue.
   */
  private static Object[] toScriptValues( Object aArr, int nType, RootTaskManager aRootMgr )
  {
    Object[] aValues = new Object[ Array.getLength( aArr ) ];
    for( int i = 0 ; i < aValues.length ; i++ )
      aValues[ i ] = toScriptValue( Array.get( aArr, i ), nType, aRootMgr );
    return aValues;
  }

  /**
   * A script object that the runtime made becomes its Java object, an Object[] the parameter's
   * array type.
   */
  private static Object toJava( Object aObj, Class<?> aParamType )
  {
    if( aObj instanceof UnoObject || aObj instanceof UnoClassObject )
      return getJavaObject( (BaseObj)aObj );
    if( aObj instanceof Object[] && aParamType.isArray() )
    {
      Object[] aSrc = (Object[])aObj;
      Object aArr = Array.newInstance( aParamType.getComponentType(), aSrc.length );
      for( int i = 0 ; i < aSrc.length ; i++ )
        Array.set( aArr, i, toJava( aSrc[ i ], aParamType.getComponentType() ) );
      return aArr;
    }
    return aObj;
  }

  private static Object invoke( Method aMethod, Object aObj, Object[] aArgs )
  {
    try
    {
      return aMethod.invoke( aObj, aArgs );
    }
    catch( ReflectiveOperationException e )
    {
      throw new RuntimeException( e );
    }
  }

  /**
   * Getter/setter pairs are properties (no setter: read-only), the other public methods are
   * methods; a Map has name access, a List index access.
   */
  static class JavaIntroAccess implements IntroAccess
  {
    private Class<?> aClass;
    private UnoProperty[] aPropArray;
    private Method[] aGetterArray;
    private Method[] aSetterArray;
    private UnoMethod[] aMethArray;
    private Method[] aMethodArray;

    JavaIntroAccess( Class<?> aClass )
    {
      this.aClass = aClass;
      PropertyDescriptor[] aDescArray;
      try
      {
        aDescArray = Introspector.getBeanInfo( aClass, Object.class ).getPropertyDescriptors();
      }
      catch( IntrospectionException e )
      {
        throw new IllegalArgumentException( e );
      }
      ArrayList<PropertyDescriptor> aProps = new ArrayList<PropertyDescriptor>();
      ArrayList<Method> aAccessors = new ArrayList<Method>();
      for( PropertyDescriptor aDesc : aDescArray )
      {
        if( aDesc.getReadMethod() == null )
          continue;
        aProps.add( aDesc );
        aAccessors.add( aDesc.getReadMethod() );
        aAccessors.add( aDesc.getWriteMethod() );
      }
      int nProps = aProps.size();
      aPropArray = new UnoProperty[ nProps ];
      aGetterArray = new Method[ nProps ];
      aSetterArray = new Method[ nProps ];
      for( int i = 0 ; i < nProps ; i++ )
      {
        PropertyDescriptor aDesc = aProps.get( i );
        aGetterArray[ i ] = aDesc.getReadMethod();
        aSetterArray[ i ] = aDesc.getWriteMethod();
        aPropArray[ i ] = new UnoProperty( aDesc.getName(),
          getTypeCode( aDesc.getPropertyType() ), aSetterArray[ i ] == null ? 0x10 : 0 );
      }

      ArrayList<Method> aMethods = new ArrayList<Method>();
      for( Method aMethod : aClass.getMethods() )
      {
        if( !aAccessors.contains( aMethod ) )
          aMethods.add( aMethod );
      }
      aMethodArray = aMethods.toArray( new Method[ 0 ] );
      aMethArray = new UnoMethod[ aMethodArray.length ];
      for( int i = 0 ; i < aMethodArray.length ; i++ )
      {
        Class<?>[] aParamClasses = aMethodArray[ i ].getParameterTypes();
        int[] nParamTypes = new int[ aParamClasses.length ];
        for( int k = 0 ; k < aParamClasses.length ; k++ )
          nParamTypes[ k ] = getTypeCode( aParamClasses[ k ] );
        aMethArray[ i ] = new UnoMethod( aMethodArray[ i ].getName(), nParamTypes,
          getTypeCode( aMethodArray[ i ].getReturnType() ) );
      }
    }

    public String getClassName()
    {
      return aClass.getName();
    }

    public UnoProperty[] getProperties()
    {
      return aPropArray;
    }

    public UnoMethod[] getMethods()
    {
      return aMethArray;
    }

    public boolean isNameAccess()
    {
      return Map.class.isAssignableFrom( aClass );
    }

    public boolean isIndexAccess()
    {
      return List.class.isAssignableFrom( aClass );
    }
  }

  static class JavaObject extends UnoObject
  {
    JavaObject( long nHandle, RootTaskManager aRootMgr, IntroAccess aIntroAccess )
    {
      super( nHandle, false, aRootMgr, aIntroAccess );
    }

    public void onFinalize()
    {
      release( this );
    }

    public void setPropertyValueByIndex( RootTaskManager aRootMgr, int nIndex, Object aObj )
    {
      Object aJavaObj = getJavaObject( this );
      Method aSetter = getIntroAccess( aJavaObj.getClass() ).aSetterArray[ nIndex ];
      invoke( aSetter, aJavaObj, new Object[] { toJava( aObj, aSetter.getParameterTypes()[ 0 ] ) } );
    }

    public Object getPropertyValueByIndex( RootTaskManager aRootMgr, int nIndex )
    {
      Object aJavaObj = getJavaObject( this );
      JavaIntroAccess aIntro = getIntroAccess( aJavaObj.getClass() );
      return toScriptValue( invoke( aIntro.aGetterArray[ nIndex ], aJavaObj, new Object[ 0 ] ),
        aIntro.aPropArray[ nIndex ].nType, aRootMgr );
    }

    public Object callMethodByIndex( RootTaskManager aRootMgr, int nIndex, Object[] aParasArr )
    {
      Object aJavaObj = getJavaObject( this );
      JavaIntroAccess aIntro = getIntroAccess( aJavaObj.getClass() );
      Method aMethod = aIntro.aMethodArray[ nIndex ];
      Class<?>[] aParamClasses = aMethod.getParameterTypes();
      Object[] aArgs = new Object[ aParasArr.length ];
      for( int i = 0 ; i < aArgs.length ; i++ )
        aArgs[ i ] = toJava( aParasArr[ i ], aParamClasses[ i ] );
      return toScriptValue( invoke( aMethod, aJavaObj, aArgs ),
        aIntro.aMethArray[ nIndex ].nRetType, aRootMgr );
    }

    protected Object GetObject( RootTaskManager aRootMgr, String sName )
    {
      Object aJavaObj = getJavaObject( this );
      if( !( aJavaObj instanceof Map ) )
        return null;
      return toScriptValue( ( (Map<?, ?>)aJavaObj ).get( sName ), 0, aRootMgr );
    }

    protected Object GetObject_Index( RootTaskManager aRootMgr, int nIndex )
    {
      Object aJavaObj = getJavaObject( this );
      if( !( aJavaObj instanceof List ) || nIndex < 0 || nIndex >= ( (List<?>)aJavaObj ).size() )
        return null;
      return toScriptValue( ( (List<?>)aJavaObj ).get( nIndex ), 0, aRootMgr );
    }
  }

  static class JavaClassObject extends UnoClassObject
  {
    JavaClassObject( long nHandle, RootTaskManager aRootMgr )
    {
      super( nHandle, aRootMgr );
    }

    public void onFinalize()
    {
      release( this );
    }

    /**
     * An instance made with the no-argument constructor.
     */
    public BaseObj create( RootTaskManager aRootMgr )
    {
      try
      {
        return toScript( ( (Class<?>)getJavaObject( this ) ).getConstructor().newInstance(),
          aRootMgr );
      }
      catch( ReflectiveOperationException e )
      {
        throw new RuntimeException( e );
      }
    }

    private Field getStaticField( String sName )
    {
      try
      {
        Field aField = ( (Class<?>)getJavaObject( this ) ).getField( sName );
        return Modifier.isStatic( aField.getModifiers() ) ? aField : null;
      }
      catch( NoSuchFieldException e )
      {
        return null;
      }
    }

    private Class<?> getNestedClass( String sName )
    {
      for( Class<?> aNested : ( (Class<?>)getJavaObject( this ) ).getClasses() )
      {
        if( aNested.getSimpleName().equals( sName ) )
          return aNested;
      }
      return null;
    }

    /**
     * A public static field, or a public nested class; else null.
     */
    public Object getValueForName( RootTaskManager aRootMgr, String sPropName )
    {
      Field aField = getStaticField( sPropName );
      if( aField == null )
      {
        Class<?> aNested = getNestedClass( sPropName );
        return aNested == null ? null : toScript( aNested, aRootMgr );
      }
      try
      {
        return toScriptValue( aField.get( null ), getTypeCode( aField.getType() ), aRootMgr );
      }
      catch( IllegalAccessException e )
      {
        throw new IllegalStateException( e );
      }
    }

    public int getTypeForName( String aPropName )
    {
      Field aField = getStaticField( aPropName );
      if( aField != null )
        return getTypeCode( aField.getType() );
      return getNestedClass( aPropName ) != null ? 10 : 0;
    }
  }

  static class JavaSequence extends UnoSequence
  {
    JavaSequence( long nHandle, RootTaskManager aRootMgr )
    {
      super( nHandle, aRootMgr );
    }

    public void onFinalize()
    {
      release( this );
    }

    public Object[] getSequenceValues( RootTaskManager aRootMgr )
    {
      return toScriptValues( getJavaObject( this ), getSequenceType(), aRootMgr );
    }

    /**
     * 9 for elements that are objects, else 0.
     */
    public int getSequenceType()
    {
      return getTypeCode( getJavaObject( this ).getClass().getComponentType() ) == 0 ? 0 : 9;
    }
  }

  static class JavaSequence2 extends UnoSequence2
  {
    JavaSequence2( long nHandle, RootTaskManager aRootMgr )
    {
      super( nHandle, aRootMgr );
    }

    public void onFinalize()
    {
      release( this );
    }

    public Object[] getSequenceValues( RootTaskManager aRootMgr )
    {
      return toScriptValues( getJavaObject( this ), 0, aRootMgr );
    }
  }
}
