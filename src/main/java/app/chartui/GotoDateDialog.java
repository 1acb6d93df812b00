/*
 * A BaseDialog with a date picker and a time field. getTime turns them into epoch milliseconds in
 * the program's time zone, and getIndex maps that time to a bar of a series. OK closes the dialog
 * only when getTime finds a date, so a caller reading getTime after an accepted close gets a
 * value.
 */
package app.chartui;

import com.melsanex.platform.common.Enums.Action;
import com.melsanex.platform.common.Globals;
import com.melsanex.platform.sdk.common.DataSeries;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;

import javafx.scene.control.Button;
import javafx.scene.control.DatePicker;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;
import javafx.util.StringConverter;

/** Asks for a date and time (in the chart's time zone) to scroll the chart to. */
public class GotoDateDialog extends BaseDialog {
  private final DatePicker date = new DatePicker();
  private final TextField time = new TextField("00:00");

  public GotoDateDialog() {
    super(false);
    setTitle(Action.GOTO_DATE.getText());
    // the picker commits its text on focus loss and Enter: text that is no date gives no date
    StringConverter<LocalDate> dates = date.getConverter();
    date.setConverter(new StringConverter<>() {
      public String toString(LocalDate d) { return dates.toString(d); }
      public LocalDate fromString(String s) {
        try {
          return dates.fromString(s);
        } catch (RuntimeException e) {
          return null;
        }
      }
    });
    GridPane g = createGridPane();
    g.addRow(0, createFieldLabel("LBL_DATE"), date);
    g.addRow(1, createFieldLabel("LBL_TIME"), time);
    setContent(g);
    // with no date given OK goes nowhere and the dialog stays open
    Button ok = createActionButton("BTN_OK", e -> {
      if (getTime() != null) closeDialog(false);
      else date.requestFocus();
    });
    ok.setDefaultButton(true);
    setButtons(ok, createCancelButton());
  }

  /** The chosen time in milliseconds, or null without a date; a time that is not HH:mm counts as midnight. */
  Long getTime() {
    LocalDate d = date.getValue();
    // Typed text that the picker has not yet committed to its value is parsed here directly.
    if (d == null && !date.getEditor().getText().isBlank()) {
      try {
        d = date.getConverter().fromString(date.getEditor().getText());
      } catch (RuntimeException e) {
        // no date
      }
    }
    if (d == null) return null;
    LocalTime t = LocalTime.MIDNIGHT;
    try {
      // LocalTime.parse takes ISO times, so "09:30" works, while "9:30" fails and leaves midnight.
      t = LocalTime.parse(time.getText().trim());
    } catch (RuntimeException e) {
      // midnight
    }
    // The date and time are read in the Globals time zone, so the same input gives different
    // instants under different zones.
    return LocalDateTime.of(d, t).atZone(Globals.getTimeZone().toZoneId()).toInstant().toEpochMilli();
  }

  /** The bar at or after the chosen time: the first bar for a time before the data, the last after it; -1 for none. */
  public int getIndex(DataSeries series) {
    Long t = getTime();
    if (t == null || series == null || series.size() == 0) return -1;
    // A linear scan for the first bar that ends after t. With bars ending at 100, 200 and 300, t =
    // 150 gives index 1, and t = 300 falls through to the last bar.
    for (int i = 0; i < series.size(); i++)
      if (series.getBars().get(i).getEndTime() > t) return i;
    // No bar ends after t, so the last bar is chosen.
    return series.size() - 1;
  }
}
