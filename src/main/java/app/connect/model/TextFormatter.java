/*
 * Contract for formatting one source string, or a pair of them, into a result string.
 */
package app.connect.model;

public interface TextFormatter {

    String formatValue(String textSource);

    String formatPair(String textSource1, String textSource2);
}
