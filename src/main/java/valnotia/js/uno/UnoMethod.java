/*
 * Describes one component method by its name, its parameter type codes and its return type code.
 */
package valnotia.js.uno;

public class UnoMethod
{
  public String Name;
  public int[] nParamTypes;
  public int nRetType;

  public UnoMethod( String Name, int[] nParamTypes, int nRetType )
  {
    this.Name = Name;
    this.nParamTypes = nParamTypes;
    this.nRetType = nRetType;
  }
}
