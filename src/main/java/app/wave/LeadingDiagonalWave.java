/*
 * Specializes the five-wave pattern for the leading-diagonal kind, adding no state or logic of its
 * own.
 */
package app.wave;

import com.melsanex.platform.common.Enums.Wave;
import model.WaveGroup;
import model.WavePoint;

public class LeadingDiagonalWave extends FiveWavePattern {
    public LeadingDiagonalWave(WaveGroup parent, WavePoint p0, WavePoint p1, WavePoint p2,
                               WavePoint p3, WavePoint p4, WavePoint p5) {
        // Only this wave kind differs from the ending-diagonal variant.
        super(parent, Wave.LEADING_DIAGONAL, p0, p1, p2, p3, p4, p5);
    }
}
