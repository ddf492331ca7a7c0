package valnotia.js.uno;

/**
 * What the embedding program tells of one component object: its properties and methods, in the
 * order their indexes follow, and whether it has name or index access.
 */
public interface IntroAccess
{
  String getClassName();

  UnoProperty[] getProperties();

  UnoMethod[] getMethods();

  /**
   * Name and index access are separate flags. An object may have both or neither.
   */
  boolean isNameAccess();

  boolean isIndexAccess();
}
