/*
 * Builds a menu button with one item per enum value, each labelled by looking up keyPrefix
 * followed by the value's name, and choosing an item sets the shared property. A listener keeps
 * the button text in step with the property whatever sets it. The text is also shown once at
 * construction for the value already held.
 */
package app.chartui;

import com.melsanex.platform.common.Enums.Action;
import com.melsanex.platform.common.Resources;

import java.util.function.Consumer;

import javafx.beans.property.ObjectProperty;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;

/** A menu of the values that sets the property; the button shows the chosen value, or the action's text while there is none. */
class ChoiceButton extends MenuButton {
  ChoiceButton(ObjectProperty choice, Enum<?>[] values, String keyPrefix, Action none) {
    for (Enum<?> v : values) {
      MenuItem mi = new MenuItem(Resources.getString(keyPrefix + v.name()));
      mi.setOnAction(e -> choice.set(v));
      getItems().add(mi);
    }
    // A null value shows the text of the none action.
    Consumer<Object> show = v -> setText(v == null ? none.getText() : Resources.getString(keyPrefix + ((Enum<?>) v).name()));
    choice.addListener((o, ov, nv) -> show.accept(nv));
    show.accept(choice.get());
  }
}
