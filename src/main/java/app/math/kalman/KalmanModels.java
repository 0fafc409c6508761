package app.math.kalman;

public abstract class KalmanModels {

    /**
     * Builds a 4-state, 2-measurement filter whose measurement noise is scaled by the given value.
     */
    public static KalmanState createModel(double noiseScale) {
        // State is four values; entries 0 and 1 are the measured pair, and entries 2 and 3 feed
        // them through the transition couplings.
        KalmanState kalmanState = KalmanState.create(4, 2);
        Matrix2.setIdentity(kalmanState.stateTransition);
        setNoise(kalmanState, 1.0d);
        Matrix2.setValues(kalmanState.stateToMeasurement, new double[]{1.0d, 0.0d, 0.0d, 0.0d, 0.0d, 1.0d, 0.0d, 0.0d});
        Matrix2.setValues(kalmanState.processNoise, new double[]{1.0E-6d, 0.0d, 0.0d, 0.0d, 0.0d, 1.0E-6d, 0.0d, 0.0d, 0.0d, 0.0d, 1.0d, 0.0d, 0.0d, 0.0d, 0.0d, 1.0d});
        // Example: noiseScale 2 puts 2e-6 on both diagonal entries; larger values make the filter
        // follow measurements less closely.
        Matrix2.setValues(kalmanState.measurementNoise, new double[]{noiseScale * 1.0E-6d, 0.0d, 0.0d, noiseScale * 1.0E-6d});
        Matrix2.setValues(kalmanState.stateEstimate, new double[]{0.0d, 0.0d, 0.0d, 0.0d});
        // A 1e12 starting covariance lets the first measurements outweigh the all-zero start.
        Matrix2.setIdentity(kalmanState.covariance);
        Matrix2.scale(kalmanState.covariance, 1.0E12d);
        return kalmanState;
    }

    /**
     * Writes the first two state values, divided by 1000, into the array.
     */
    public static void extractPosition(KalmanState kalmanState, double[] array) {
        if (array.length >= 2) {
            double[][] data = kalmanState.stateEstimate.data;
            // Undoes the ×1000 applied in update. Example: a stored 500 is returned as 0.5. Arrays
            // shorter than 2 are left unchanged.
            array[0] = data[0][0] / 1000.0d;
            array[1] = data[1][0] / 1000.0d;
        }
    }

    /**
     * Sets the coupling terms of the state transition matrix to factor / 1000.
     */
    public static void setNoise(KalmanState kalmanState, double factor) {
        double[][] data = kalmanState.stateTransition.data;
        // Example: factor 1.0 gives 0.001, so each step adds 0.001 times state 2 to state 0 and
        // state 3 to state 1.
        double scaled = factor * 0.001d;
        data[0][2] = scaled;
        data[1][3] = scaled;
    }

    /**
     * Feeds one measurement (scaled by 1000) and runs a predict/correct step.
     */
    public static void update(KalmanState kalmanState, double x, double y, double factor) {
        // The couplings are rewritten before every step, so factor applies to this prediction
        // only.
        setNoise(kalmanState, factor);
        Matrix2.setValues(kalmanState.controlInput, new double[]{x * 1000.0d, y * 1000.0d});
        KalmanState.step(kalmanState);
    }
}
