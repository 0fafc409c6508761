/*
 * Runs a linear Kalman filter over preallocated matrices: the constructor sizes every buffer from
 * the state count n and measurement count m, and step calls predict and then correct, which read
 * and write those shared buffers in place. Callers fill the model matrices and put each new
 * measurement in controlInput before calling step; the result is left in stateEstimate and
 * covariance. No matrix is allocated during a step.
 */
package app.math.kalman;

public class KalmanState {
    /**
     * Counts predict calls; correct does not touch it.
     */
    int updateCount = 0;
    int measurementSize;
    int stateSize;
    Matrix2 stateTransition;
    /**
     * Holds the n x m gain, built in correct as crossTerm times the inverse that kalmanGain holds.
     */
    Matrix2 crossCovariance;
    Matrix2 stateEstimate;
    Matrix2 covariance;
    /**
     * This m x m buffer receives the inverse of the residual covariance, not the gain itself; the
     * gain is formed in crossCovariance.
     */
    Matrix2 kalmanGain;
    Matrix2 crossTerm;
    /**
     * Holds the current measurement vector, which correct compares against the prediction.
     */
    Matrix2 controlInput;
    Matrix2 predictedState;
    Matrix2 residual;
    Matrix2 residualCovariance;
    Matrix2 tempMatrix;
    Matrix2 predictedCovariance;
    Matrix2 processNoise;
    Matrix2 measurementNoise;
    Matrix2 innovationCovariance;
    Matrix2 stateToMeasurement;

    public KalmanState(int stateSize, int measurementSize) {
        this.stateSize = stateSize;
        this.measurementSize = measurementSize;
        stateTransition = new Matrix2(stateSize, stateSize);
        stateToMeasurement = new Matrix2(measurementSize, stateSize);
        processNoise = new Matrix2(stateSize, stateSize);
        measurementNoise = new Matrix2(measurementSize, measurementSize);
        controlInput = new Matrix2(measurementSize, 1);
        predictedState = new Matrix2(stateSize, 1);
        predictedCovariance = new Matrix2(stateSize, stateSize);
        residual = new Matrix2(measurementSize, 1);
        residualCovariance = new Matrix2(measurementSize, measurementSize);
        kalmanGain = new Matrix2(measurementSize, measurementSize);
        crossCovariance = new Matrix2(stateSize, measurementSize);
        stateEstimate = new Matrix2(stateSize, 1);
        covariance = new Matrix2(stateSize, stateSize);
        crossTerm = new Matrix2(stateSize, measurementSize);
        innovationCovariance = new Matrix2(measurementSize, measurementSize);
        tempMatrix = new Matrix2(stateSize, stateSize);
    }

    public static KalmanState create(int stateSize, int measurementSize) {
        return new KalmanState(stateSize, measurementSize);
    }

    /** Measurement update of the filter. */
    public static void correct(KalmanState kalmanState) {
        // Residual = measurement minus H times the predicted state; for example, with H picking
        // the first two states, a prediction (2, 3, ...) and a measurement (2.5, 3) give residual
        // (0.5, 0).
        Matrix2.multiply(kalmanState.stateToMeasurement, kalmanState.predictedState, kalmanState.residual);
        Matrix2.subtract(kalmanState.controlInput, kalmanState.residual, kalmanState.residual);
        // crossTerm = predicted covariance times H transposed; it is computed once and reused for
        // both the innovation covariance and the gain.
        Matrix2.multiplyByTranspose(kalmanState.predictedCovariance, kalmanState.stateToMeasurement, kalmanState.crossTerm);
        Matrix2.multiply(kalmanState.stateToMeasurement, kalmanState.crossTerm, kalmanState.residualCovariance);
        Matrix2.add(kalmanState.residualCovariance, kalmanState.measurementNoise, kalmanState.residualCovariance);
        // invert overwrites residualCovariance while building its inverse in kalmanGain, so
        // residualCovariance holds no usable value after this line.
        Matrix2.invert(kalmanState.residualCovariance, kalmanState.kalmanGain);
        Matrix2.multiply(kalmanState.crossTerm, kalmanState.kalmanGain, kalmanState.crossCovariance);
        Matrix2.multiply(kalmanState.crossCovariance, kalmanState.residual, kalmanState.stateEstimate);
        Matrix2.add(kalmanState.stateEstimate, kalmanState.predictedState, kalmanState.stateEstimate);
        // Covariance update (I - K H) times the predicted covariance; tempMatrix can be reused
        // here because predict has finished with it.
        Matrix2.multiply(kalmanState.crossCovariance, kalmanState.stateToMeasurement, kalmanState.tempMatrix);
        Matrix2.complement(kalmanState.tempMatrix);
        Matrix2.multiply(kalmanState.tempMatrix, kalmanState.predictedCovariance, kalmanState.covariance);
    }

    /** Time update of the filter. */
    public static void predict(KalmanState kalmanState) {
        kalmanState.updateCount++;
        // Time update: x = F x and P = F P F transposed + Q, with tempMatrix as scratch for F P.
        Matrix2.multiply(kalmanState.stateTransition, kalmanState.stateEstimate, kalmanState.predictedState);
        Matrix2.multiply(kalmanState.stateTransition, kalmanState.covariance, kalmanState.tempMatrix);
        Matrix2.multiplyByTranspose(kalmanState.tempMatrix, kalmanState.stateTransition, kalmanState.predictedCovariance);
        Matrix2.add(kalmanState.predictedCovariance, kalmanState.processNoise, kalmanState.predictedCovariance);
    }

    /**
     * The order matters: correct reads predictedState and predictedCovariance, which are only
     * written by predict.
     */
    public static void step(KalmanState kalmanState) {
        predict(kalmanState);
        correct(kalmanState);
    }
}
