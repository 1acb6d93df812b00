/*
 * Specializes the five-wave pattern for the ending-diagonal kind, adding no state or logic of its
 * own.
 */
package app.wave;

import com.melsanex.platform.common.Enums.Wave;
import model.WaveGroup;
import model.WavePoint;

public class EndingDiagonalWave extends FiveWavePattern {
    public EndingDiagonalWave(WaveGroup parent, WavePoint p0, WavePoint p1, WavePoint p2,
                              WavePoint p3, WavePoint p4, WavePoint p5) {
        // Fixes the wave kind, while the parent and six points pass straight to the base.
        super(parent, Wave.ENDING_DIAGONAL, p0, p1, p2, p3, p4, p5);
    }
}
