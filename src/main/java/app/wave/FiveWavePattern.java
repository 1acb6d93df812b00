/*
 * Builds a five-wave figure from six points and decides, from their prices alone, which kind of
 * motive wave they form, if any.
 */
package app.wave;

import com.melsanex.platform.common.Enums.Wave;
import model.WaveGroup;
import model.WavePoint;

/** Five waves over six points (the start and the end of each wave): an impulse or a diagonal. */
public class FiveWavePattern extends wave.Wave {
    public FiveWavePattern(WaveGroup parent, Wave kind, WavePoint p0, WavePoint p1, WavePoint p2,
                           WavePoint p3, WavePoint p4, WavePoint p5) {
        super(parent, kind, p0, p1, p2, p3, p4, p5);
        // Every five-wave pattern starts with both of these range flags turned off.
        settings.set("show2ndWaveRange", false);
        settings.set("show4thWaveRange", false);
    }

    /**
     * The five waves that the prices of six points make, or null when they break a rule of motive
     * waves: the waves alternate, wave 2 does not pass the start, wave 3 passes the end of wave 1 and
     * is not the shortest. Wave 4 ending inside wave 1 (but short of wave 2) makes a diagonal: an
     * ending one when the waves contract (3 shorter than 1, 5 shorter than 3), else a leading one.
     */
    public static Wave classify(double... p) {
        // The sign of wave 1 sets the trend (1 up, -1 down). Multiplying by it makes each wave's
        // length positive when the wave moves the expected way, so one set of tests covers both
        // directions.
        double d = Math.signum(p[1] - p[0]);
        double w1 = (p[1] - p[0]) * d, w2 = (p[1] - p[2]) * d, w3 = (p[3] - p[2]) * d, w4 = (p[3] - p[4]) * d, w5 = (p[5] - p[4]) * d;
        if (d == 0 || w2 <= 0 || w2 >= w1 || w4 <= 0 || w5 <= 0 || (p[3] - p[1]) * d <= 0 || (w3 < w1 && w3 < w5)) return null;
        // For 0, 10, 5, 20, 15, 25 the lengths are 10, 5, 15, 5, 10, and wave 4 stays above wave
        // 1's end, so the result is an impulse.
        if ((p[4] - p[1]) * d > 0) return Wave.IMPULSE;
        if ((p[4] - p[2]) * d <= 0) return null;
        // For 0, 10, 4, 12, 8, 10 (w1 10, w3 8, w5 2) the waves shrink, which gives an ending
        // diagonal.
        return w3 < w1 && w5 < w3 ? Wave.ENDING_DIAGONAL : Wave.LEADING_DIAGONAL;
    }
}
