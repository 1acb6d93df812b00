package fonts;

public class FontSettings
{
  private static final FontSettings INSTANCE = new FontSettings();

  public static FontSettings getInstance()
  {
    return INSTANCE;
  }

  /** URL of the style sheet that sets the window font. */
  public String getCssFile()
  {
    return FontSettings.class.getResource("fonts.css").toExternalForm();
  }
}
