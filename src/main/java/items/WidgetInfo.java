/*
 * Pairs a widget kind with the corner it is placed in; the kind decides, through supports, which
 * instruments it applies to.
 */
package items;

import com.melsanex.platform.databean.MWInstrument;
import com.melsanex.platform.sdk.common.Enums.Position;

/** One widget of the chart settings: its kind and the corner it sits in. */
public class WidgetInfo {
  /** A kind of widget; some apply only to some instruments. */
  public interface Type {
    /**
     * Answers whether this kind of widget can be shown for the given instrument.
     */
    boolean supports(MWInstrument instr);
  }

  private final Type type;
  private final Position position;

  public WidgetInfo(Type type, Position position) {
    this.type = type;
    this.position = position;
  }

  public Type getType() { return type; }

  public Position getPosition() { return position; }
}
