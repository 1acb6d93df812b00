package preferences;

/** The dialog that holds the settings pages. */
public interface SettingsContext
{
}
