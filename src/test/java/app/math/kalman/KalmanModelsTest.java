package app.math.kalman;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The GPS smoothing the route drawing rests on: a steady track is followed, not lost. */
public class KalmanModelsTest {

    @Test
    public void followsAStraightTrack() {
        KalmanState state = KalmanModels.createModel(1.0);
        double[] pos = new double[2];
        for (int i = 0; i <= 60; i++) {
            KalmanModels.update(state, 40.0 + i * 0.0001, -75.0, 1.0);
        }
        KalmanModels.extractPosition(state, pos);
        assertEquals(40.006, pos[0], 0.0005);
        assertEquals(-75.0, pos[1], 0.0005);
    }
}
