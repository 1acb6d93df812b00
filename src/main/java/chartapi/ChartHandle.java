package chartapi;

/** One chart, as the actions hand it out. */
public interface ChartHandle {
}
