/*
 * Provides a small dense matrix of doubles plus static operations that write into a
 * caller-supplied result matrix instead of allocating one. No operation checks dimensions; loop
 * bounds come from particular operands, so mismatched shapes give wrong values or an
 * ArrayIndexOutOfBoundsException. The row helpers serve invert, which applies each row operation
 * to both its input and its result so the result becomes the inverse.
 */
package app.math.kalman;

/*
 * A Matrix is a 2 dimensional data structure with m rows and n columns.
 */
public class Matrix2{
    /**
     * Indexed as data[row][col]; rows and cols mirror its shape.
     */
    double[][] data;
    int rows;
    int cols;

    public Matrix2(int r, int c) {
        rows = r;
        cols = c;
        data = new double[r][c];
    }

    @Override
    public String toString() {
        // Each value is printed as %6.2f with a space between columns and nothing between rows, so
        // a 2x2 identity prints as "  1.00   0.00  0.00   1.00".
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < rows; i++) {
            for (int j = 0; j < cols; j++) {
                if (j > 0) sb.append(" ");
                sb.append(String.format("%6.2f", data[i][j]));
            }
        }
        return sb.toString();
    }

    public static void addScaledRow(Matrix2 m, int rowDst, int rowSrc, double factor) {
        for (int i = 0; i < m.cols; i++) {
            m.data[rowDst][i] += m.data[rowSrc][i] * factor;
        }
    }

    public static void swapRows(Matrix2 m, int rowOne, int rowTwo) {
        // Swaps the row array references instead of copying values, so the cost does not depend on
        // the column count.
        double[] temp = m.data[rowOne];
        m.data[rowOne] = m.data[rowTwo];
        m.data[rowTwo] = temp;
    }

    public static void scaleRow(Matrix2 m, int row, double factor) {
        for (int i = 0; i < m.cols; i++) {
            m.data[row][i] *= factor;
        }
    }

    // Gauss-Jordan inversion of a into result; a is overwritten. Returns 0 if a is singular, else 1.
    public static int invert(Matrix2 a, Matrix2 result) {
        // Every row operation below is applied to a and result alike, turning a toward the
        // identity and result from the identity toward the inverse.
        setIdentity(result);
        for (int i = 0; i < a.rows; i++) {
            // A pivot is replaced only when it is exactly zero; the first later row with a nonzero
            // entry in column i is swapped in, and if none exists the matrix is singular and
            // result is left half-transformed. Example: [[0,1],[1,0]] swaps rows 0 and 1, after
            // which a is the identity and result is [[0,1],[1,0]], its own inverse.
            if (a.data[i][i] == 0) {
                int row;
                for (row = i + 1; row < a.rows; ++row)
                    if (a.data[row][i] != 0) break;
                if (row == a.rows) return 0;
                swapRows(a, i, row);
                swapRows(result, i, row);
            }
            double ii = 1d / a.data[i][i];
            scaleRow(a, i, ii);
            scaleRow(result, i, ii);
            // Clears column i in every other row, above as well as below the pivot, so no
            // back-substitution pass is needed.
            for (int j = 0; j < a.rows; ++j) {
                if (i == j) continue;
                double factor = -a.data[j][i];
                addScaledRow(a, j, i, factor);
                addScaledRow(result, j, i, factor);
            }
        }
        return 1;
    }

    // result = first * transpose(second)
    public static void multiplyByTranspose(Matrix2 first, Matrix2 second, Matrix2 result) {
        for (int i = 0; i < result.rows; i++) {
            for (int j = 0; j < result.cols; j++) {
                // Each entry is zeroed before summing, so result must not be the same object as an
                // input; second is read as second.data[j][k], so its rows line up with result's
                // columns.
                result.data[i][j] = 0;
                for (int k = 0; k < first.cols; k++) {
                    result.data[i][j] += first.data[i][k] * second.data[j][k];
                }
            }
        }
    }

    // z = x * y
    public static void multiply(Matrix2 x, Matrix2 y, Matrix2 z) {
        // Same rule as multiplyByTranspose: z must not alias x or y; z's shape sets the output
        // size and x.cols the inner length.
        for (int i = 0; i < z.rows; i++) {
            for (int j = 0; j < z.cols; j++) {
                z.data[i][j] = 0;
                for (int k = 0; k < x.cols; k++) {
                    z.data[i][j] += x.data[i][k] * y.data[k][j];
                }
            }
        }
    }

    // P = M + S
    public static void add(Matrix2 M, Matrix2 S, Matrix2 P) {
        // Element-wise, so P may be M or S itself, which correct relies on when adding noise into
        // an existing buffer.
        for (int i = 0; i < M.rows; i++) {
            for (int j = 0; j < M.cols; j++) P.data[i][j] = M.data[i][j] + S.data[i][j];
        }
    }

    // P = M - S
    public static void subtract(Matrix2 M, Matrix2 S, Matrix2 P) {
        for (int i = 0; i < M.rows; i++) {
            for (int j = 0; j < M.cols; j++) P.data[i][j] = M.data[i][j] - S.data[i][j];
        }
    }

    // Set Matrix2 M equal to the identity Matrix2.
    public static void setIdentity(Matrix2 M) {
        for (int i = 0; i < M.rows; i++) {
            for (int j = 0; j < M.cols; j++) {
                if (i == j) M.data[i][j] = 1;
                else M.data[i][j] = 0;
            }
        }
    }

    // Multiply every value in Matrix2 M by scale.
    public static void scale(Matrix2 M, double scale) {
        for (int i = 0; i < M.rows; i++) {
            for (int j = 0; j < M.cols; j++) M.data[i][j] *= scale;
        }
    }

    // Fill Matrix2 M row by row with the given values.
    public static void setValues(Matrix2 M, double[] values) {
        int idx = 0;
        for (int i = 0; i < M.rows; i++) {
            for (int j = 0; j < M.cols; j++) {
                // values must hold at least rows times cols numbers, read row by row; extra
                // entries are ignored.
                M.data[i][j] = values[idx];
                ++idx;
            }
        }
    }

    // Replace M with identity - M.
    public static void complement(Matrix2 M) {
        for (int i = 0; i < M.rows; i++) {
            for (int j = 0; j < M.cols; j++) {
                if (i == j) M.data[i][j] = 1 - M.data[i][j];
                else M.data[i][j] = 0 - M.data[i][j];
            }
        }
    }
}
