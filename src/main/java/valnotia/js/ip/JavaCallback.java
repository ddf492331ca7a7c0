package valnotia.js.ip;

import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.MalformedURLException;
import java.net.URL;

import valnotia.sandbox.ClassContextProxy;
import valnotia.sandbox.ResourceProxy;

/** 
    Using this class, you can dynamically create a new Java class file, that implements
    a listener interface and delegates the interface calls to a JavaScript object.
**/
public class JavaCallback
{
    /** Creates a Java wrapper with JavaJSWrapper as super class and one
        interface of the "aInterface"-type.

        @param aInterface must be an Java interface. 
    **/
    public JavaCallback( Class aInterface )
    {
        // The constant pool is built here so that the indexes used by write() exist before the
        // class body is written.
        this.aInterface = aInterface;

        aPool = new ConstantPool();

        sCodeUtf8 = aPool.getUtf8( "Code" );

        // Internal names use '/' where getName() has '.'. For example,
        // java.awt.event.ActionListener gives the wrapper JSGenjava/awt/event/ActionListener.
        // getJavaJSWrapperClass builds the dotted form of the same name, so both places must keep
        // the same prefix.
        String sOrgThisName = aInterface.getName().replace( '.', '/' );
        String sThisName = "JSGen" + sOrgThisName;

        sThisUtf8 = aPool.getUtf8( sThisName );
        sThisClass = aPool.getClass ( sThisName );
        sSuperClass = aPool.getClass
            ( "valnotia/js/ip/JavaJSWrapper" );
        sInterface = aPool.getClass( sOrgThisName );

        // This is the method ref to the superclass's no-argument constructor, which the generated
        // <init> calls. The wrapper lies in another package, so JavaJSWrapper needs a public or
        // protected no-argument constructor.
        short sInitMeth = aPool.getNameAndType( "<init>", "()V" );
        sSuperCtorMeth = aPool.getMethodRef( sSuperClass, sInitMeth );
    }

    /** retrieves the wrapper class from the specified Java interface if it
        already exists, otherwise the class is created.

    @param aInterface must be an Java interface. Primitive data types are not
        allowed.
    **/
    public static Class getJavaJSWrapperClass( Class aInterface )
    {
        Class aReturn = null;
        String sJavaJSName = aInterface.getName();
        String sWrapName = "JSGen" + sJavaJSName;
        try {
            // The class is generated only when this lookup fails.
            aReturn = Class.forName( sWrapName );
        }
        catch( ClassNotFoundException e ) {
            // create the wrapper prototype
            ByteArrayOutputStream aBuffer = new ByteArrayOutputStream();
            DataOutputStream aOut = new DataOutputStream( aBuffer );

            JavaCallback aCB = new JavaCallback( aInterface );
            // Writing to a ByteArrayOutputStream does not throw IOException, so this catch is not
            // expected to run.
            try {
                aCB.write( aOut );
            }
            catch( IOException e2 ) {
            }

            byte pData[] = aBuffer.toByteArray();

            try {
                // The class bytes are handed to ResourceProxy.create under a URL made from the
                // wrapper name. The class is then loaded by that name through a ClassContextProxy.
                ResourceProxy.create( new URL
                    ( "http:/" + sWrapName.replace('.','/') + ".class" ), pData, null );
                aReturn = ClassContextProxy.create( new URL
                    ( "http://" ), null, null ).loadClass( sWrapName );
            }
            catch( MalformedURLException e2 ) {
            }
            catch( ClassNotFoundException e2 ) {
            }
        }
        // This is null when the URL is malformed or the generated class cannot be loaded.
        return aReturn;
    }

    /**
     * Writes the whole class file: header, constant pool, then the buffered body. The body goes to
     * its own buffer first because methods still add pool entries while they are written, yet the
     * pool must come before the body in the file.
     */
    public void write( DataOutput aOut ) throws IOException
    {
        aOut.writeInt( iMagic );
        aOut.writeShort( sMinorVersion );
        // The class file version is 45.3. The generated code carries no stack map frames, and this
        // version does not need them.
        aOut.writeShort( sMajorVersion );

        ByteArrayOutputStream aBuffer = new ByteArrayOutputStream();
        DataOutputStream aOut2 = new DataOutputStream( aBuffer );

        // Wrapper Class schreiben
        aOut2.writeShort( sAccessFlags );
        aOut2.writeShort( sThisClass );
        aOut2.writeShort( sSuperClass );
        // 1 Interface
        aOut2.writeShort( 1 );
        //Interface
        aOut2.writeShort( sInterface );
        aOut2.writeShort( 0 ); // Fields Count
        Method aMethArray[] = aInterface.getMethods();
        // The count is one more than the interface's methods, to cover the constructor.
        // getMethods() on an interface also returns methods inherited from superinterfaces, so
        // every one of them gets an implementation.
        aOut2.writeShort(1+aMethArray.length); // Methoden Count

        //Konstruktor mit Bytecode schreiben

        aOut2.writeShort( ACC_PUBLIC );
        aOut2.writeShort( aPool.getUtf8( "<init>" ) );
        aOut2.writeShort( aPool.getUtf8( "()V" ) );
        aOut2.writeShort( 1 ); // 1 Attribut ( Code )

        aOut2.writeShort( sCodeUtf8 );
        // attribute_length is 2 max_stack + 2 max_locals + 4 code_length + 5 code bytes + 2
        // exception table length + 2 attribute count = 17. It must change whenever the code below
        // changes.
        aOut2.writeInt( 17 );
        aOut2.writeShort( 1 ); // max_stack= 1
        aOut2.writeShort( 1 ); // max_locals= 1
        aOut2.writeInt( 5 ); // Code-Size 5
        aOut2.writeByte( 42 ); // aload_0
        // invokespecial supername.<init>()
        aOut2.writeByte( (byte)0xB7 );
        // The pool index is written as two big-endian bytes.
        aOut2.writeByte( (byte) (sSuperCtorMeth>>8) );
        aOut2.writeByte( (byte) (sSuperCtorMeth) );
        aOut2.writeByte( (byte)0xB1 ); // return
        aOut2.writeShort( 0 ); // exception_table_length
        aOut2.writeShort( 0 ); // anz attribute

        // Methoden writen
        for( int i=0; i<aMethArray.length; i++ ) {
            String sName = aMethArray[ i ].getName();
            writeMethod( aOut2, sName, aMethArray[ i ].getParameterTypes(),
                aMethArray[ i ].getReturnType() );
        }

        // The pool is written only now, once every entry the body uses exists.
        aPool.write( aOut );
        aOut.write( aBuffer.toByteArray() );
        aOut.writeShort( 0 ); // anz. attribute
    }

    private final static short ACC_PUBLIC = 1;
    private final static short ACC_PRIVATE = 2;
    private final static short ACC_SUPER = 32;

    private final static int iMagic=0xCAFEBABE;
    private final static short sMinorVersion = 3;
    private final static short sMajorVersion = 45;
    /**
     * 1 + 32 = 0x0021: public, with ACC_SUPER so invokespecial resolves through the superclass.
     */
    private final static short sAccessFlags = ACC_PUBLIC+ACC_SUPER;

    /**
     * A return type of Object needs no checkcast.
     */
    private final static Class aObjClass = Object.class;

    private Class aInterface;
    private ConstantPool aPool;

    private short sCodeUtf8;

    private short sThisUtf8;

    private short sThisClass;
    private short sSuperClass;
    private short sInterface;
    private short sSuperCtorMeth;

    /**
     * Stores a reference into local slot nVar. Slots 0..3 use astore_0..astore_3 (75..78). Higher
     * slots use astore with a one-byte index, which reaches at most slot 255.
     */
    private void astore( DataOutput out, short nVar ) throws IOException
    {
        if( nVar < 4 )
            out.writeByte( (byte)( 0x4b + nVar ) );
        else if( nVar < 256 ) {
            out.writeByte( 0x3a );
            out.writeByte( (byte)nVar );
        }
    }

    /**
     * nCode is the _0 short form of the typed load: iload_0 26, lload_0 30, fload_0 34, dload_0
     * 38, aload_0 42. For slots 0..3 the slot number is added to it.
     */
    private void load( DataOutput out, int nCode, short nVar ) throws IOException
    {
        if( nVar < 4 )
            out.writeByte( (byte)( nCode + nVar ) );
        else if( nVar < 256 ) {
            // The long-form opcode follows from the short one. For aload_0, 42: (42-26)/4 + 21 =
            // 25, which is aload. lload_0, 30, gives 22, which is lload.
            nCode -= 26; // iload_0 = 26 .. aload_0 = 42
            nCode /= 4; // Unterschieden 4 Befehle pro Typ
            nCode += 21; // iload = 21 ...
            out.writeByte( (byte)nCode );
            out.writeByte( (byte)nVar );
        }
    }

    /**
     * ldc has only a one-byte pool index, so pool indexes of 256 and above need ldc_w with two
     * bytes.
     */
    private void ldc( DataOutput out, String sStr ) throws IOException
    {
        short sStringInd = aPool.getString( sStr );
        if( sStringInd < 256 )
            out.writeByte( 18 ); // ldc
        else {
            out.writeByte( 19 ); // ldc_w
            out.writeByte( (byte)( sStringInd >> 8 ));
        }
        out.writeByte( (byte)(sStringInd ));
    }

    /**
     * Builds the field descriptor for a type. Primitives map to their letter, void (the only
     * primitive left) maps to V, and classes become L<name with slashes>;. An array's getName()
     * is already its descriptor once dots become slashes, for example [I or [Ljava/lang/String;.
     */
    private String getSig( Class aParaClass )
    {
        String sSig = "";
        if( aParaClass.isPrimitive() )
            if( aParaClass == boolean.class )
                sSig = "Z";
            else if( aParaClass == byte.class )
                sSig = "B";
            else if( aParaClass == short.class )
                sSig = "S";
            else if( aParaClass == char.class )
                sSig = "C";
            else if( aParaClass == int.class )
                sSig = "I";
            else if( aParaClass == long.class )
                sSig = "J";
            else if( aParaClass == float.class )
                sSig = "F";
            else if( aParaClass == double.class )
                sSig = "D";
            else
                sSig = "V";
        else if( aParaClass.isArray() )
            sSig = aParaClass.getName().replace('.','/');
        else {
            sSig += 'L' + aParaClass.getName().replace('.','/') + ';';
        }
        return sSig;
    }

    /**
     * Writes method_info for one interface method. Its code goes into a separate buffer because
     * code_length and the attribute length must be written before the code.
     */
    private void writeMethod( DataOutput aOut, String sElement, Class aParaClassArr[],
        Class aRetClass ) throws IOException
    {
        ByteArrayOutputStream aMethBuf = new ByteArrayOutputStream();
        DataOutputStream aMeth = new DataOutputStream( aMethBuf );

        aOut.writeShort( ACC_PUBLIC );
        aOut.writeShort( aPool.getUtf8( sElement ) );

        // This is the extra stack above a base of 3 (array, index, value). A return of a reference
        // other than Object also pushes its class name for the invoke call, giving 4. A primitive
        // parameter adds new and dup below its value, giving 5. A long or double takes two stack
        // slots, giving 6.
        int iMax_Stack=0;
        if( aRetClass.isPrimitive() || aRetClass == aObjClass )
            iMax_Stack = 0;
        else // Klassenname fuer den Cast
            iMax_Stack = 1;

        // This is the next free local slot; slot 0 holds this. Each parameter takes one slot, and
        // long or double take two. For (int, long) the value goes 1, 2, 4, so the Object[] lands
        // in slot 4 and max_locals is 5.
        short nNextVarPlace = 1;

        String sSig = "(";
        for( int i=0; i<aParaClassArr.length; i++ ) {
            ++nNextVarPlace;
            if( aParaClassArr[ i ].isPrimitive() ) {
                if( aParaClassArr[ i ] == double.class ||
                    aParaClassArr[ i ] == long.class ) {
                    ++nNextVarPlace;
                    iMax_Stack = 3;
                }
                else if( iMax_Stack < 2 )
                    iMax_Stack = 2;
            }
            sSig += getSig( aParaClassArr[ i ] );
        }
        sSig += ')';

        sSig += getSig( aRetClass );
        aOut.writeShort( aPool.getUtf8( sSig ) );

        aOut.writeShort( 1 ); // Attribute Count = 1 Fuer den Code-Block
        aOut.writeShort( sCodeUtf8 );

        writeMethod_Impl( aMeth, sElement, aParaClassArr, aRetClass, nNextVarPlace );

        // Code-Daten uebernehmen
        byte pData[] = aMethBuf.toByteArray();
        // attribute_length is 8 for max_stack, max_locals and code_length, plus the code, plus 4
        // for the empty exception table and the attribute count.
        aOut.writeInt( 8 + pData.length + 4 ); // Laenge des Code-Attributs
        aOut.writeShort( (short)( 1+iMax_Stack+2 ) );
        aOut.writeShort( ( short ) ( nNextVarPlace + 1 ) ); // Platz fuer this, Parameter und Array
        aOut.writeInt( pData.length );
        aOut.write( pData );
        aOut.writeShort( 0 ); // exception_table_length
        aOut.writeShort( 0 ); // anz attribute
    }

    /**
     * Packs all arguments into an Object[], boxing primitives. It then calls the matching invokeX
     * of JavaJSWrapper with the method name and returns the result.
     */
    private void writeMethod_Impl( DataOutput aOut, String sElement, Class aParaClassArr[],
        Class aRetClass, short nNextVarPlace ) throws IOException
    {
        // Object-Array erzeugen
        if( aParaClassArr.length < 6 ) // Anz mit iconst_N
            aOut.writeByte( (byte)(3+aParaClassArr.length ));
        else if( aParaClassArr.length < 128 ) { //Anz mit bipush
            // bipush takes a signed byte, so it covers counts up to 127. Smaller counts use
            // iconst_0 (3) + n.
            aOut.writeByte( 0x10 );
            aOut.writeByte( (byte)aParaClassArr.length );
        }

        aOut.writeByte( 189 ); // Opcode anewarray
        aOut.writeShort( aPool.getClass( "java/lang/Object" ) );

        // The array lives in the first slot after the parameters.
        short nVectorVarPlace = nNextVarPlace;
        astore( aOut, nVectorVarPlace );

        // Parameter uebernehmen
        nNextVarPlace = 1; // Parameter beginnen nach this
        // Parameters are read again from slot 1 in declaration order. This walk must advance the
        // slots exactly as writeMethod counted them.
        for( short i=0; i<aParaClassArr.length; i++ ) {
            // Array aufs Stack laden
            load( aOut, 42 /*aload*/, nVectorVarPlace );

            if( i < 6 ) // Anz mit iconst_N
                aOut.writeByte( (byte)(3+i ));
            else if( i < 128 ) { //Anz mit bipush
                aOut.writeByte( 0x10 );
                aOut.writeByte( (byte)i );
            }

            if( aParaClassArr[ i ].isPrimitive() ) {
                String sName;
                String sParaType = "(";
                // This is the slot of the current parameter. long and double advance by one more
                // below.
                short nTmpPlace = nNextVarPlace++;
                int iLoadOpc = 0;
                // boolean, byte, short, char and int all sit in int slots and load with iload.
                if( aParaClassArr[ i ] == boolean.class ) {
                    iLoadOpc = 26; // iload_0
                    sName = "java/lang/Boolean"; sParaType += 'Z';
                }
                else if( aParaClassArr[ i ] == byte.class ) {
                    iLoadOpc = 26; // iload_0
                    sName = "java/lang/Byte"; sParaType += 'B';
                }
                else if( aParaClassArr[ i ] == short.class ) {
                    iLoadOpc = 26; // iload_0
                    sName = "java/lang/Short"; sParaType += 'S';
                }
                else if( aParaClassArr[ i ] == char.class ) {
                    iLoadOpc = 26; // iload_0
                    sName = "java/lang/Character"; sParaType += 'C';
                }
                else if( aParaClassArr[ i ] == int.class ) {
                    iLoadOpc = 26; // iload_0
                    sName = "java/lang/Integer"; sParaType += 'I';
                }
                else if( aParaClassArr[ i ] == long.class ) {
                    iLoadOpc = 30; // lload_0
                    sName = "java/lang/Long"; sParaType += 'J';
                    ++nNextVarPlace;
                }
                else if( aParaClassArr[ i ] == float.class ) {
                    iLoadOpc = 34; // fload_0
                    sName = "java/lang/Float"; sParaType += 'F';
                }
                else {
                    iLoadOpc = 38; // dload_0
                    sName = "java/lang/Double"; sParaType += 'D';
                    ++nNextVarPlace;
                }

                // Boxing sequence: new Wrapper, dup, load, then invokespecial Wrapper.<init>(x)V.
                // This leaves the boxed object on the stack; for example int uses
                // Integer.<init>(I)V.
                short sPrimtiveClass = aPool.getClass( sName );
                // Primitive neues Objekt erzeugen
                aOut.writeByte( 0xbb ); // anew
                aOut.writeShort( sPrimtiveClass );
                // auf dem Stack duplizieren
                aOut.writeByte( 89 ); // dup
                // primitive Object mit Daten initialisieren
                load( aOut, iLoadOpc, nTmpPlace );
                aOut.writeByte( 0xb7 ); // invokespecial
                sParaType += ")V";
                aOut.writeShort( aPool.getMethodRef( sPrimtiveClass,
                    aPool.getNameAndType( "<init>", sParaType ) ) );
            }
            else {
                // Parameter laden
                load( aOut, 42, nNextVarPlace++ );
            }

            // At this point the stack holds the array, the index and the value.
            aOut.writeByte( 0x53 ); // aastore
        }

        byte nRetObj;
        String sRetClass = null;
        // Only a reference return other than Object passes its class name, which is used for the
        // cast below.
        if( aRetClass.isPrimitive() || aRetClass == aObjClass ) {
            nRetObj = 0;
        }
        else {
            nRetObj = 1;
            // This is the dotted name, as getName() returns it.
            sRetClass = aRetClass.getName();
        }

        aOut.writeByte( 42 ); // aload_0 (this)

        // Anz. Parameter genau bestimmen...
        String sInvokerSig="(";
        if( nRetObj == 1 ) {
            ldc( aOut, sRetClass );
            sInvokerSig += "Ljava/lang/String;";
        }
        ldc( aOut, sElement );

        // alle weiteren Parameter laden
        sInvokerSig += "Ljava/lang/String;[Ljava/lang/Object;)";

        // uebergabe Array
        load( aOut, 42, nVectorVarPlace );

        // The called method is "invoke" plus the first descriptor letter: invokeI for int, invokeV
        // for void, invokeL for any reference, arrays included. For example, String foo(int)
        // calls invokeL(String, String, Object[])Object and then casts the result to String.
        String sInvoker = "invoke";

        String sRetClassType = getSig( aRetClass );

        if( aRetClass.isPrimitive() ) {
            sInvoker += sRetClassType.charAt( 0 );
            sInvokerSig += sRetClassType;
        }
        else {
            sInvoker += 'L';
            sInvokerSig += "Ljava/lang/Object;";
        }

        // JavaJSWrapper must declare each invokeX with exactly this descriptor, or the call fails
        // to link the first time it runs.
        short sInvokeType = aPool.getNameAndType( sInvoker, sInvokerSig );
        short sInvokeClass = aPool.getClass( "valnotia/js/ip/JavaJSWrapper" );
        short sInvokeMeth = aPool.getMethodRef( sInvokeClass, sInvokeType );

        aOut.writeByte( 0xb6 ); //invoke_virtual aus JavaJSWrapper
        aOut.writeShort( sInvokeMeth );

        // ireturn also serves boolean, byte, short and char, which the JVM returns as int.
        if( aRetClass.isPrimitive() ) {
            if( aRetClass == long.class )
                aOut.writeByte( (byte)0xAD ); //lreturn
            else if( aRetClass == float.class )
                aOut.writeByte( (byte)0xAE ); //freturn
            else if( aRetClass == double.class )
                aOut.writeByte( (byte)0xAF ); //dreturn
            else if( aRetClass == void.class )
                aOut.writeByte( (byte)0xB1 ); //return void
            else
                aOut.writeByte( (byte)0xAC ); //ireturn
        }
        else {
            if( aRetClass != aObjClass ) {
                // checkcast und Type
                aOut.writeByte( (byte)0xC0 );
                String sCastClass = aRetClass.getName().replace('.','/');
                short sCastInfo = aPool.getClass( sCastClass );
                aOut.writeShort( sCastInfo );
            }
            aOut.writeByte( (byte)0xB0 ); //areturn
        }
    }
}
