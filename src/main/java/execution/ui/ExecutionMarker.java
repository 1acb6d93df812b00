/*
 * Draws one trade execution on a price chart in one of two modes. In entry/exit mode it is an up
 * or down arrow beside its bar, with a text label and a pointer at the average price; otherwise it
 * is an outlined quantity badge centred at the execution's time and price. The constructor builds
 * both labels and listens to the execution, so a "pnl" change schedules labelUpdater, which
 * rewrites the top label and redraws. Selection and hidden changes mark the layout dirty, and draw
 * recomputes the layout before painting when it is dirty. Same-side markers in one bar are stacked
 * by shifting each by its stack index times its height, and exit markers link to the entry
 * executions of their position for lines and visibility.
 */
package execution.ui;

import chartui.ChartInteractive;
import items.BarItem;
import items.GraphItem;
import items.LabelItem;
import bars.Bar;

import com.melsanex.common.BasicColors;
import com.melsanex.common.Enums.Orientation;
import com.melsanex.common.Enums.Text;
import com.melsanex.common.ui.util.FXGraphics2D;
import com.melsanex.platform.common.AttachOrders;
import com.melsanex.platform.common.ChartUtil;
import com.melsanex.platform.common.Enums;
import com.melsanex.platform.common.Strokes;
import com.melsanex.platform.common.TradeActions;
import com.melsanex.platform.common.themes.ChartTheme;
import com.melsanex.platform.common.themes.Colors;
import com.melsanex.platform.databean.Account;
import com.melsanex.platform.databean.Execution;
import com.melsanex.platform.databean.Executions;
import com.melsanex.platform.databean.Position;
import com.melsanex.platform.service.TradeService;
import com.melsanex.platform.ui.draw.graph.TimeAxis;
import com.melsanex.platform.ui.draw.graph.PriceGraph;

import java.awt.Color;
import java.awt.Insets;
import java.awt.Shape;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.scene.control.ContextMenu;
import javafx.scene.control.Menu;
import javafx.scene.input.MouseEvent;

// Chart marker for a trade execution
public class ExecutionMarker extends GraphItem implements ChartInteractive, PropertyChangeListener
{
  private Execution execution;
  private PriceGraph chart;
  private LabelItem topLabel, quantityLabel;
  private Path2D arrowShape, arrowOutline, pointerShape;
  /**
   * True between a press and the matching release; while set, draw fills the larger arrow outline,
   * uses thicker strokes and draws lines to entries even when the lines preference is off.
   */
  private boolean pressed = false;
  /**
   * Display mode from the last layout; computeLayout re-reads it, so isVisibleInAxis and
   * countStackedExecutions use the mode of the most recent layout rather than the live preference.
   */
  private boolean entryExit = com.melsanex.platform.common.Prefs.getExecutionDisplay() == Enums.ExecutionDisplay.ENTRY_EXIT;
  /**
   * Vertical shift in pixels from stacking, positive for buys and negative for sells; draw
   * translates only the arrow by it, because the labels are moved directly in computeLayout.
   */
  private double stackOffset;
  /**
   * Formatted once in the constructor and shared by the badge, the top label and the tooltip.
   */
  private String quantityText;

  // Refreshes the top label text
  Runnable labelUpdater = () ->
  {
    // Runs from the timer set in propertyChange; the text is only replaced when it differs, but
    // the marker is redrawn either way.
    String text = buildLabelText();
    if ( !com.melsanex.common.Util.equal( text, topLabel.getText() ) )
      topLabel.setText( text, 200 );
    redraw();
  };

  public ExecutionMarker( PriceGraph chart, Execution execution )
  {
    super( chart );
    this.chart = chart;
    this.execution = execution;
    quantityText = execution.format( "quantity" );
    // Casting truncates a fractional quantity, so 2.7 is formatted as 2 for whole-quantity
    // accounts.
    if ( TradeService.useWholeQuantity( execution.getAccount() ) )
      quantityText = ChartUtil.formatWhole( (long)execution.getQuantity() );

    topLabel = new LabelItem( buildLabelText(), fonts.FontSettings.getLabelFont(), new Insets( 1, 3, 1, 3 ), false );
    topLabel.setHorizontalAlign( Text.Align.HCENTER );
    topLabel.setWrapWidth( 200 );

    quantityLabel = new LabelItem( quantityText, fonts.FontSettings.getLabelFont(), new Insets( 4, 3, 4, 3 ), true );
    quantityLabel.setHorizontalAlign( Text.Align.HCENTER );
    quantityLabel.setVerticalAlign( Text.Align.VCENTER );
    // Short texts get a circle and longer ones a rounded outline, so "5" or "10" sit in a circle
    // while "100" gets a rounded badge.
    if ( com.melsanex.common.Util.nonNull( quantityLabel.getText() ).length() <= 2 )
      quantityLabel.setOutline( Text.Outline.CIRCLE );
    else
      quantityLabel.setOutline( Text.Outline.ROUNDED );

    quantityLabel.setForeground( Colors.getActionFG() );
    // This fixed background is for the badge only; draw picks a separate theme-dependent colour
    // for the arrow.
    if ( execution.isBuy() )
    {
      if ( com.melsanex.platform.common.Prefs.isBuyGreen() )
        quantityLabel.setBackground( Colors.getHistBuyGreen() );
      else
        quantityLabel.setBackground( Colors.getHistBuyBlue() );
    } else
      quantityLabel.setBackground( Colors.getHistSell() );

    // Removed again in destroy, which keeps the execution from holding this marker after it is
    // gone.
    execution.addPropertyChangeListener( this );
  }

  @Override
  public void destroy()
  {
    super.destroy();
    execution.removePropertyChangeListener( this );
  }

  @Override
  public void propertyChange( PropertyChangeEvent e )
  {
    // Only pnl changes of this marker's own execution matter, since only they alter the label
    // text.
    if ( e.getSource() == execution && com.melsanex.common.Util.equal( e.getPropertyName(), "pnl" ) )
    {
      // Refresh the label after a short delay
      com.melsanex.common.Timers.runLater( labelUpdater, 100 );
    }
  }

  // Get the execution
  public Execution getExecution()
  {
    return execution;
  }

  @Override
  public boolean isResizable()
  {
    return false; // Can't resize
  }

  @Override
  public boolean canDrag()
  {
    return true;
  }

  /** Return the tooltip text for the marker. */
  @Override
  public String getTooltip( Point2D point )
  {
    return buildTooltipText();
  }

  @Override
  public void onMousePressed( MouseEvent e, Point2D pt )
  {
    // Repeated press events are ignored so redraw runs once per change of state.
    if ( pressed ) return;
    pressed = true;
    redraw();
  }

  @Override
  public void onMouseReleased( MouseEvent e, Point2D pt )
  {
    if ( !pressed ) return;
    pressed = false;
    redraw();
  }

  @Override
  public void populateContextMenu( ContextMenu menu, Point2D pt )
  {
    // Captured locally so the menu lambdas keep this execution.
    final Execution execution = this.execution;
    if ( execution == null ) return;
    Position position = execution.getPosition();

    // Close actions appear only while the position exists and is still open.
    if ( position != null && position.isOpen() )
    {
      // Close open positions
      addActionItem( menu, Enums.Action.CLOSE_POSITION_NOW, ( e ) -> TradeActions.closePosition( position ) );
      addActionItem( menu, Enums.Action.CLOSE_POSITION_DLG, ( e ) -> TradeActions.showClosePositionDialog( execution ) );
    }

    Account account = execution.getAccount();
    // The attach submenu needs a hedging account and a known position, which may be open or
    // closed.
    if ( account != null && account.isHedging() && position != null )
    {
      // Add attach menu
      Menu attachMenu = addSubMenu( menu, "LBL_ATTACH" );
      addMenuItem( attachMenu, "ATTACH_STOP", ( e ) -> AttachOrders.attachStop( position ) );
      addMenuItem( attachMenu, "ATTACH_LIMIT", ( e ) -> AttachOrders.attachLimit( position ) );
      addMenuItem( attachMenu, "ATTACH_TRAIL", ( e ) -> AttachOrders.attachTrail( position ) );
      addMenuItem( attachMenu, "ATTACH_STOP_LIMIT", ( e ) -> AttachOrders.attachStopLimit( position ) );
      addMenuItem( attachMenu, "ATTACH_TRAIL_LIMIT", ( e ) -> AttachOrders.attachTrailLimit( position ) );
    }

    Menu prefsMenu = addSubMenu( menu, "LBL_PREFERENCES" );
    addMenuAction( prefsMenu, Enums.Action.SHOW_TRADES );
    // The positions action and the history lines toggle are offered only when positions are
    // enabled.
    if ( TradeService.isPositionsEnabled() )
      addMenuAction( prefsMenu, Enums.Action.SHOW_POSITIONS );
    addSeparator( prefsMenu );
    addCheckItem( prefsMenu, "SHOW_HISTORY_HOVER", com.melsanex.platform.common.Prefs.isShowHistoryHover(), e -> { com.melsanex.platform.common.Prefs.setShowHistoryHover( !com.melsanex.platform.common.Prefs.isShowHistoryHover() ); });
    if ( TradeService.isPositionsEnabled() )
      addCheckItem( prefsMenu, "SHOW_HISTORY_LINES", com.melsanex.platform.common.Prefs.isShowHistoryLines(), e -> { com.melsanex.platform.common.Prefs.setShowHistoryLines( !com.melsanex.platform.common.Prefs.isShowHistoryLines() ); });
    // Checks the live preference rather than entryExit, so the menu follows a mode change even
    // before the next layout.
    if ( com.melsanex.platform.common.Prefs.getExecutionDisplay() == Enums.ExecutionDisplay.ENTRY_EXIT )
    {
      addCheckItem( prefsMenu, "SHOW_HISTORY_LABELS", com.melsanex.platform.common.Prefs.isShowHistoryLabels(), e -> { com.melsanex.platform.common.Prefs.setShowHistoryLabels( !com.melsanex.platform.common.Prefs.isShowHistoryLabels() ); });
      addCheckItem( prefsMenu, "SHOW_HISTORY_IND", com.melsanex.platform.common.Prefs.isShowHistoryInd(), e -> { com.melsanex.platform.common.Prefs.setShowHistoryInd( !com.melsanex.platform.common.Prefs.isShowHistoryInd() ); });
    }
  }

  @Override
  public void onMouseClicked( MouseEvent me, Point2D pt )
  {
    // A click opens the close dialog whether or not the position is still open.
    TradeActions.showClosePositionDialog( execution );
  }

  @Override
  public void onSelectionChanged( boolean flag )
  {
    super.onSelectionChanged( flag );
    refreshMarker();
  }

  @Override
  public void onHiddenChanged( boolean flag )
  {
    super.onHiddenChanged( flag );
    refreshMarker();
  }

  /**
   * Invalidates the cached bounds and layout so the next draw calls computeLayout, then has the
   * chart refresh and repaint this item; it does nothing after destroy or without a chart.
   */
  private void refreshMarker()
  {
    PriceGraph chart = this.chart;
    if ( chart == null || isDestroyed() ) return;
    boundsValid = false;
    setLayoutDirty( true );
    chart.refresh( this );
    chart.repaint();
  }

  @Override
  public boolean isVisibleInAxis()
  {
    TimeAxis axis = chart.getTimeAxis();
    if ( !axis.hasBars() ) return false;
    Bar bar = axis.getFirstVisibleBar();
    // An execution before the first visible bar is never visible, and the related-entry check
    // below is not reached.
    if ( bar == null || execution.getTime() < bar.getStartTime() ) return false;

    // Quick check
    if ( axis.isShowingLastBar() )
      return true;

    // Quickish check
    if ( axis.getLastVisibleBar() != null && execution.getTime() <= axis.getLastVisibleBar().getEndTime() )
      return true;

    // Visible if any related entry execution is visible
    if ( entryExit && !execution.isEntry() )
    {
      // An exit past the visible range still counts as visible when any entry marker of its
      // position is, so its connecting lines stay drawn; markers are found by execution id and may
      // be absent. Entries skip this branch, so the recursion is only one level deep.
      for( Execution exec : (List<Execution>)getRelatedExecutions() )
      {
        ExecutionMarker marker = chart.getExecutionMarker( exec.getId() );
        if ( marker != null && marker.isVisibleInAxis() )
          return true;
      }
    }

    return false;
  }

  @Override
  public void computeLayout()
  {
    Execution execution = this.execution;
    // Re-read on each layout so the marker follows a display mode change.
    entryExit = com.melsanex.platform.common.Prefs.getExecutionDisplay() == Enums.ExecutionDisplay.ENTRY_EXIT;

    if ( entryExit )
    {
      double x, y, xl, xr;
      // The arrow is anchored to the bar holding the time, below it for buys and above it for
      // sells; with no bar item it falls back to the execution's time and price point.
      BarItem item = chart.getBarItem( execution.getTime() );
      if ( item != null )
      {
        Rectangle2D rect = item.getBounds();
        x = rect.getCenterX();
        y = execution.isBuy() ? rect.getMaxY() : rect.getMinY();
        xl = rect.getMinX();
        xr = rect.getMaxX();
      } else
      {
        y = chart.getY( execution.getAvgPrice() );
        xl = xr = x = chart.getX( execution.getTime() );
      }

      int yDir = execution.isBuy() ? 1 : -1;
      Orientation orientation = execution.isBuy() ? Orientation.UP : Orientation.DOWN;
      double arrowL = 5, arrowR = 2, arrowH = 4;
      // The size preference sets the arrow dimensions and the gap from the bar; a MEDIUM buy gets
      // sizes 7, 3, 8 and moves 10 pixels down. A size not listed keeps the tiny dimensions with
      // no gap.
      switch( com.melsanex.platform.common.Prefs.getExecutionSize() )
      {
        case TINY: arrowL = 5; arrowR = 2; arrowH = 4; y += 6 * yDir; break;
        case SMALL: arrowL = 6; arrowR = 3; arrowH = 6; y += 8 * yDir; break;
        case MEDIUM: arrowL = 7; arrowR = 3; arrowH = 8; y += 10 * yDir; break;
        case LARGE: arrowL = 10; arrowR = 4; arrowH = 10; y += 12 * yDir; break;
        case EXTRA_LARGE: arrowL = 14; arrowR = 6; arrowH = 14; y += 16 * yDir; break;
      }
      arrowShape = ChartUtil.createArrow( orientation, x, y, arrowR, arrowL, arrowH );
      // The outline is slightly larger than the fill and is painted instead of it while pressed,
      // so the arrow grows while pressed.
      arrowOutline = ChartUtil.createArrow( orientation, x, y, arrowR + 0.5, arrowL + 1.5, arrowH + 1.5 );

      // The pointer marks the average price at the bar edge: entries point right from 4 pixels
      // left of the bar, and exits point left from 4 pixels right of it.
      double py = chart.getY( this.execution.getAvgPrice() );
      if ( execution.isEntry() )
        pointerShape = ChartUtil.createPointer( Orientation.RIGHT, xl - 4, (int)py, 3, 3, 4 );
      else
        pointerShape = ChartUtil.createPointer( Orientation.LEFT, xr + 4, (int)py, 3, 3, 4 );

      // The label is placed from the outline's bounds, so the larger pressed arrow does not cover
      // it: 2 pixels below for buys and above for sells.
      Rectangle2D rect = arrowOutline.getBounds2D();
      topLabel.setLocation( rect.getCenterX() - topLabel.getWidth()/2.0, execution.isBuy() ? rect.getMaxY()+2 : rect.getMinY()-topLabel.getHeight()-2 );
      setBounds( union( new Rectangle2D[] { rect, topLabel.getBounds() }) );
    } else
    {
      // In badge mode the bounds are the label's grown by one pixel on each side, then joined with
      // the outline shape; a 20 by 12 label at (100,50) gives a 22 by 14 frame at (99,49) before
      // the union.
      Point2D point = chart.getPoint( this.execution.getTime(), this.execution.getAvgPrice() );
      quantityLabel.centerAt( point.getX(), point.getY() );
      Rectangle2D rect = (Rectangle2D)quantityLabel.getBounds().clone();
      rect.setFrame( rect.getX()-1, rect.getY()-1, rect.getWidth()+2, rect.getHeight()+2 );
      Shape shape = quantityLabel.getOutline();
      if ( shape != null )
        Rectangle2D.union( rect, shape.getBounds2D(), rect );
      setBounds( rect );
    }

    // The shift is the index times the marker's height; the third buy in a bar (count 2) with
    // height 18 moves 36 pixels down, and sells move up.
    int count = countStackedExecutions();
    if ( count > 0 )
    {
      Rectangle2D rect = getBounds();
      stackOffset = count * rect.getHeight();
      if ( !execution.isBuy() ) stackOffset *= -1;
      // The arrow and pointer shapes are not moved here; draw translates the arrow, while the
      // pointer stays at the price level.
      setBounds( createRect( rect.getX(), rect.getY() + stackOffset, rect.getWidth(), rect.getHeight() ) );
      if ( entryExit )
      {
        topLabel.setLocation( topLabel.getX(), topLabel.getY() + stackOffset );
      } else
      {
        // The badge is recentred on the shifted point so it matches the new bounds.
        Point2D point = chart.getPoint( this.execution.getTime(), this.execution.getAvgPrice() );
        quantityLabel.centerAt( point.getX(), point.getY()+stackOffset );
      }
    } else
    {
      stackOffset = 0;
    }
  }

  // Draw the marker
  @Override
  public void draw( FXGraphics2D g2d )
  {
    PriceGraph chart = this.chart;
    if ( chart == null ) return;
    // Layout is computed lazily on the paint pass after refreshMarker, and the flag is cleared
    // only afterwards.
    if ( isLayoutDirty() )
    {
      computeLayout();
      setLayoutDirty( false );
    }

    ChartTheme theme = chart.getSettings().getTheme();
    // Starts with the sell colour and replaces it for buys, choosing green or blue by preference
    // and a lighter shade on dark themes.
    Color c = theme.isDark() ? Colors.getHistSellLight() : Colors.getHistSell();
    if ( execution.isBuy() )
    {
      if ( com.melsanex.platform.common.Prefs.isBuyGreen() )
        c = theme.isDark() ? Colors.getHistBuyGreenLight() : Colors.getHistBuyGreen();
      else
        c = theme.isDark() ? Colors.getHistBuyBlueLight() : Colors.getHistBuyBlue();
    }

    if ( entryExit )
    {
      // Only exit markers draw lines, one to each related entry; the end point is the exit's own
      // unshifted time and price.
      if ( ( com.melsanex.platform.common.Prefs.isShowHistoryLines() || pressed ) && !execution.isEntry() )
      {
        // Draw lines to entry markers
        g2d.setPaint( theme.LINE );
        g2d.setStroke( pressed ? Strokes.DASH_LINE_2 : Strokes.DASH_LINE_1 );
        for( Execution exec : (List<Execution>)getRelatedExecutions() )
        {
          Point2D start = chart.getPoint( exec.getTime(), exec.getAvgPrice() );
          Point2D end = chart.getPoint( execution.getTime(), execution.getAvgPrice() );
          g2d.drawLine( start, end );
        }
      }

      if ( stackOffset != 0 ) g2d.translate( 0, stackOffset );
      g2d.setColor( c );
      g2d.fill( pressed ? arrowOutline : arrowShape );
      // The translation is undone before the pointer and label are drawn, since those are already
      // positioned.
      if ( stackOffset != 0 ) g2d.translate( 0, -stackOffset );

      g2d.setStroke( pressed ? Strokes.SOLID_LINE_3PT : Strokes.SOLID_LINE );
      g2d.draw( pointerShape );

      topLabel.setForeground( theme.isDark() ? BasicColors.WHITE : BasicColors.BLACK );
      topLabel.draw( g2d );
    } else
    {
      quantityLabel.setBorderStroke( pressed ? Strokes.SOLID_LINE_3PT : Strokes.SOLID_LINE );
      quantityLabel.setForeground( theme.isDark() ? BasicColors.WHITE : BasicColors.BLACK );
      quantityLabel.draw( g2d );
    }
  }

  void addMenuAction( Menu menu, actions.ActionKey key )
  {
    // A null key skips the permission check and is looked up as it is.
    if ( key != null && !key.isAllowed() ) return;

    chart.ChartInstance instance = chart.getPanel().getChartInstance();
    actions.ChartAction action = instance.getFrame().getActions().find( key );
    // An action that is not found is logged and skipped, leaving the menu without that item.
    if ( action == null )
    {
      com.melsanex.common.Util.LOG.warning("AnalysisComponent::add() action not found: " + key );
      return;
    }
    menu.getItems().add( action.createMenuItem( instance ) );
  }

  String buildLabelText()
  {
    // Joins the enabled parts in a fixed order (quantity, price, PnL, pips) with CRLF between
    // them; quantity "5" and a formatted PnL "12.50" with labels on give "5", CRLF, "PL:12.50". It
    // is empty when no part is enabled.
    String text = "";
    if ( com.melsanex.platform.common.Prefs.isShowHistoryQty() )
      text += quantityText;
    if ( com.melsanex.platform.common.Prefs.isShowHistoryPrice() )
    {
      if ( !text.isEmpty() ) text += "\r\n";
      text += execution.format( "avgPrice" );
    }
    // PnL and pips are added only when the execution supports them, whatever the preference says.
    if ( com.melsanex.platform.common.Prefs.isShowHistoryPnl() && execution.supportsPL() )
    {
      if ( !text.isEmpty() ) text += "\r\n";
      if ( com.melsanex.platform.common.Prefs.isShowHistoryLabels() ) text += "PL:";
      text += execution.format( "pnl" );
    }
    if ( com.melsanex.platform.common.Prefs.isShowHistoryPips() && execution.supportsPips() )
    {
      if ( !text.isEmpty() ) text += "\r\n";
      if ( com.melsanex.platform.common.Prefs.isShowHistoryLabels() ) text += getString( "LBL_PIPS" ) + ":";
      text += execution.format( "pips" );
    }
    return text;
  }

  String buildTooltipText()
  {
    execution.updateInfo();
    String text = "";
    // && binds tighter than ||, so the account line appears for any replay execution, or when
    // there is more than one account and this one has an id.
    if ( execution.isReplay() || TradeService.getAccounts().size() > 1 && !com.melsanex.common.Util.isEmpty( execution.getAccountId() ) )
      text += getString( "LBL_ACCOUNT" ) + ": " + execution.getAccountId() +"\r\n";
    if ( TradeService.showsPositionIds( execution.getAccount() ) && !com.melsanex.common.Util.isEmpty( execution.getPositionId() ) )
    {
      // The wording comes from the entry flag and the side; a sell that is not an entry closes a
      // long, and a buy that is not an entry closes a short.
      if (execution.isEntry() && execution.isBuy() ) text += getString("LBL_LONG_OPEN" );
      else if (execution.isEntry() && !execution.isBuy() ) text += getString("LBL_SHORT_OPEN" );
      else if (!execution.isEntry() && !execution.isBuy() ) text += getString("LBL_LONG_CLOSE" );
      else if (!execution.isEntry() && execution.isBuy() ) text += getString("LBL_SHORT_CLOSE" );
      text += "\r\n";
      text += getString("LBL_POSITION") + ":" + execution.getPositionId()+"\r\n";
    }
    text += execution.format( "action" ) + " " + quantityText + "@" + execution.format( "avgPrice" );
    text += "\r\n" + execution.format( "execTime" );
    // PnL lines show only when PnL is supported and nonzero; pips also need pips support.
    if ( execution.supportsPL() && execution.getPnl() != 0 )
    {
      text += "\r\nPL:" + execution.format( "pnl" );
      if ( execution.supportsPips() )
        text += "\r\n" + getString( "LBL_PIPS" ) + ":" + execution.format( "pips" );
    }
    return text;
  }

  /**
   * Stack index for this marker: the number of other same-side markers in the same bar whose time
   * falls between the bar start and this execution's time. It is counted again at each layout,
   * since the display mode or the bars may have changed.
   */
  int countStackedExecutions()
  {
    Bar bar = chart.getTimeAxis().findBar( execution.getTime() );
    // Executions outside every bar are not stacked.
    if ( bar == null ) return 0;
    int count = 0;
    List<GraphItem> markers = (List<GraphItem>)chart.getItems();
    for( GraphItem marker : markers )
    {
      if ( marker == this || !( marker instanceof ExecutionMarker ) ) continue;
      Execution exec = ( (ExecutionMarker)marker ).execution ;
      if ( exec.isBuy() != execution.isBuy() ) continue;

      // Counts same-side markers from the bar start up to this execution's time; in badge mode
      // only markers at exactly the same average price stack, since badges sit at the price.
      if ( exec.getTime() >= bar.getStartTime() && execution.getTime() >= exec.getTime() &&
          ( entryExit || exec.getAvgPrice() == execution.getAvgPrice() ) )
      {
        // Ties at the same time are broken by id, so two such markers get indices 0 and 1 instead
        // of both counting each other.
        if ( exec.getTime() == execution.getTime() )
        {
          if ( exec.getId().compareTo( execution.getId() ) < 0 )
            count++;
        } else
          count++;
      }
    }
    return count;
  }

  /**
   * Filled on the first call for an exit and returned unchanged afterwards.
   */
  List cachedRelated;
  List getRelatedExecutions()
  {
    // Entries and executions without a position id have no related executions, and that empty
    // result is not cached.
    if ( execution.isEntry() || com.melsanex.common.Util.isEmpty( execution.getPositionId() ) )
      return Collections.emptyList();
    if ( cachedRelated != null ) return cachedRelated;
    ArrayList list = new ArrayList();
    for( Execution exec : Executions.byPosition( execution.getPositionId() ) )
    {
      // Keeps the other entry executions of the same position, excluding this execution.
      if ( exec != execution && exec.isEntry() )
        list.add( exec );
    }
    cachedRelated = list;
    return list;
  }

}
