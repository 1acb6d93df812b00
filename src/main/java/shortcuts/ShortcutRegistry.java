package shortcuts;

/** The shortcut store, under the name the symbol cells read it by. */
public class ShortcutRegistry extends com.melsanex.platform.common.ShortcutStore
{
}
