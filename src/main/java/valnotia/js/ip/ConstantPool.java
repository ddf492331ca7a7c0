package valnotia.js.ip;

import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;

/**
 * The constant pool of a class file that JavaCallback writes. Each entry is laid out as the class
 * file format wants it when it is first asked for; the same entry asked again gives its index.
 */
class ConstantPool
{
  /**
   * The tag values are those fixed by the class file format.
   */
  private static final int CONSTANT_Utf8 = 1;
  private static final int CONSTANT_Class = 7;
  private static final int CONSTANT_String = 8;
  private static final int CONSTANT_Methodref = 10;
  private static final int CONSTANT_NameAndType = 12;

  private HashMap<String, Short> aIndexMap = new HashMap<String, Short>();
  private ByteArrayOutputStream aEntries = new ByteArrayOutputStream();
  private DataOutputStream aEntryOut = new DataOutputStream( aEntries );

  short getUtf8( String sStr )
  {
    return getEntry( CONSTANT_Utf8, sStr, 0, 0 );
  }

  short getClass( String sName )
  {
    // getUtf8 runs first, so the name's Utf8 entry is written before the Class entry that points
    // to it.
    return getEntry( CONSTANT_Class, null, getUtf8( sName ), 0 );
  }

  short getString( String sStr )
  {
    return getEntry( CONSTANT_String, null, getUtf8( sStr ), 0 );
  }

  short getNameAndType( String sName, String sType )
  {
    return getEntry( CONSTANT_NameAndType, null, getUtf8( sName ), getUtf8( sType ) );
  }

  short getMethodRef( short sClass, short sNameAndType )
  {
    return getEntry( CONSTANT_Methodref, null, sClass, sNameAndType );
  }

  /**
   * The count (one more than the entries, as indexes start at 1), then the entries.
   */
  void write( DataOutput aOut ) throws IOException
  {
    aOut.writeShort( aIndexMap.size() + 1 );
    aOut.write( aEntries.toByteArray() );
  }

  private short getEntry( int nTag, String sUtf8, int nFirst, int nSecond )
  {
    // Utf8 entries are keyed by text and the others by tag and operands, so identical entries
    // share one index. The "U" prefix keeps a text from colliding with a numeric key.
    String sKey = nTag == CONSTANT_Utf8 ? "U" + sUtf8 : nTag + " " + nFirst + " " + nSecond;
    Short aIndex = aIndexMap.get( sKey );
    if( aIndex != null )
      return aIndex.shortValue();
    try
    {
      aEntryOut.writeByte( nTag );
      // writeUTF gives the two length bytes and the modified UTF-8 that a class file holds
      if( nTag == CONSTANT_Utf8 )
        aEntryOut.writeUTF( sUtf8 );
      else
      {
        aEntryOut.writeShort( nFirst );
        // Class and String entries have one two-byte operand. Methodref and NameAndType have two.
        if( nTag == CONSTANT_Methodref || nTag == CONSTANT_NameAndType )
          aEntryOut.writeShort( nSecond );
      }
    }
    catch( IOException e )
    {
      // a ByteArrayOutputStream does not fail
      throw new IllegalStateException( e );
    }
    // Every entry takes one slot, since no long or double entries are written. The index is the
    // count so far plus one, so the first entry is 1.
    short sIndex = (short)( aIndexMap.size() + 1 );
    aIndexMap.put( sKey, Short.valueOf( sIndex ) );
    return sIndex;
  }
}
