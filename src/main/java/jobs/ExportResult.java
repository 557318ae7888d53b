/*
 * A class with no fields or methods of its own.
 */
package jobs;

public class ExportResult {
}
